// Stand-in of ShareSDK, written for this project: initSDK does nothing; no sharing service is
// set up (the app's share row uses Android's share sheet).
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
