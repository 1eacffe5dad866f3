// Stand-in of Baidu's autoupdate SDK's CPCheckUpdateCallback, written for this project: what
// BDAutoUpdateSDK.cpUpdateCheck calls (main thread) when a newer release is known.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
