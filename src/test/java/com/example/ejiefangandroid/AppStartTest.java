/*
 * Starts the app from the activity its manifest marks as launcher and checks the main screen: the
 * title, the nav button, four tabs and the home banner loading from the server. It also checks
 * that a user saved in preferences is logged in at start. The first test renders the screen to a
 * PNG.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.util.PreferencesService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program: the manifest's launcher activity under Robolectric against the back
 * end's replacement. `mvn test -Dtest=AppStartTest` is the README's start command; it writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

	private Activity launchLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the launcher activity through the package manager rather than naming it, so the
		// test follows the manifest.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, ri.activityInfo.name);
		return follow(main);
	}

	@Test
	public void launcherShowsTheMainScreenWithBannersAndTabs() throws Exception {
		TabActivity home = (TabActivity) launchLauncher();
		assertEquals("e洁坊", ((TextView) home.findViewById(R.id.content1_tv)).getText().toString());
		assertEquals("服务范围", ((TextView) home.findViewById(R.id.buttonNavRight)).getText().toString());
		assertEquals(4, ((RadioGroup) home.findViewById(R.id.main_radio)).getChildCount());
		Activity tab = home.getLocalActivityManager().getCurrentActivity();
		LinearLayout ads = tab.findViewById(R.id.ad_ll);
		// Banner pages are added once the advert data arrives from the local server.
		idleMainUntil(() -> ads.getChildCount() > 0);
		// the other tabs start their screens
		home.findViewById(R.id.e_myself).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的", ((TextView) home.findViewById(R.id.content1_tv)).getText().toString());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof com.example.ejiefangandroid.ui.measure.SettingHomeActivity);
		// Back to the home tab before the banner image is checked and the screenshot taken.
		home.findViewById(R.id.e_home).performClick();
		// the banner's image arrives from the server
		idleMainUntil(() -> {
			ImageView page = ads.findViewById(R.id.ivAdvertise);
			return page != null && page.getDrawable() != null;
		});
		// Drawn after the banner image is set, so the picture includes it.
		writeScreen(home, new File("target/start-screen.png"));
	}

	@Test
	public void savedUserIsRestoredAtStart() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image", "head.png");
		map.put("name", "洁洁");
		map.put("id", "1");
		map.put("invertCode", "EJF001");
		map.put("balance", "200");
		map.put("mobile", READY_MOBILE);
		map.put("password", READY_PASSWORD);
		// Stored in the "user" file that the app reads at launch, with the ready user's login
		// details.
		new PreferencesService(RuntimeEnvironment.getApplication()).saveUser("user", map);
		TabActivity home = (TabActivity) launchLauncher();
		// The saved id is the logged-in user once the launcher activity is up.
		assertEquals("1", ToolApplication.getLoginUserId());
		home.findViewById(R.id.e_myself).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity me = home.getLocalActivityManager().getCurrentActivity();
		// The 我的 tab shows the saved name.
		assertEquals("洁洁", ((TextView) me.findViewById(R.id.nicheng)).getText().toString());
	}

	static void writeScreen(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Uses the decor view's current size, so the activity must already be laid out; with the
		// class's NATIVE graphics mode the bitmap gets real pixels.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// Creates target/ if needed before writing.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on it.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
