// Stand-in of Baidu's autoupdate SDK, written for this project: no update service is asked.
// It knows no release unless a test's own call publish(...) gave one; cpUpdateCheck calls
// back (on the main thread) only when that release's versionCode is newer than the installed
// app's versionCode (PackageManager). Publishing a versionCode that is not newer (e.g. 0)
// withdraws the offer.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class BDAutoUpdateSDK {
	private static final Object LOCK = new Object();
	// 已发布的最新版本
	private static int versionCode = 0;
	private static String versionName;
	private static String url;
	private static long size;
	private static String changeLog;

	private BDAutoUpdateSDK() {
	}

	/** 测试用：发布一个版本 */
	public static void publish(int versionCode, String versionName, String url, long size,
			String changeLog) {
		synchronized (LOCK) {
			BDAutoUpdateSDK.versionCode = versionCode;
			BDAutoUpdateSDK.versionName = versionName;
			BDAutoUpdateSDK.url = url;
			BDAutoUpdateSDK.size = size;
			BDAutoUpdateSDK.changeLog = changeLog;
		}
	}

	@SuppressWarnings("deprecation")
	public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
		int installed;
		try {
			installed = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		final AppUpdateInfo info;
		synchronized (LOCK) {
			if (versionCode <= installed) {
				return;
			}
			String name = String.valueOf(context.getApplicationInfo()
					.loadLabel(context.getPackageManager()));
			info = new AppUpdateInfo(name, versionName, url, size, changeLog);
		}
		new Handler(Looper.getMainLooper()).post(
				() -> callback.onCheckUpdateCallback(info, null));
	}
}
