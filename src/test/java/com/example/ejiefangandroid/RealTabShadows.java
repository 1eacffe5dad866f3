/*
 * Empty @Implements classes displace Robolectric's own tab shadows, and NoSdkSandbox answers false
 * so LocalActivityManager starts tab activities as ordinary ones; they apply only to tests whose
 * config lists them.
 */
package com.example.ejiefangandroid;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/** Empty shadows that put the real TabHost back, so UseHomeActivity's tabs start their activities. */
public class RealTabShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** On sdk 35 LocalActivityManager asks the SDK-sandbox authority, which Robolectric lacks. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			// False for every Context and Intent.
			return false;
		}
	}
}
