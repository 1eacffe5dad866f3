/*
 * Shared setup and helpers for the app's Robolectric tests. Each test starts a fresh AppServer on
 * a free port and points the JVM's HTTP proxy at it, so app requests and call() both reach it; the
 * logged-in user and location are cleared first. The helpers start activities, wait on the main
 * looper for conditions and act on views as a user would.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.User;
import com.example.ejiefangandroid.util.AlertDialogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/**
 * Each test gets a fresh back end's replacement (seeded from stubs/appserver/seed.json) on a free
 * local port, and the app's HTTP reaches it through the JVM's proxy setting; the app's host names stay.
 */
public abstract class AppTestBase {
	/**
	 * The seeded account that loginReadyUser logs in with.
	 */
	protected static final String READY_MOBILE = "13800000000";
	protected static final String READY_PASSWORD = "123456";
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port; getPort gives the one chosen.
		server = AppServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Static app state is reset so that a user or location from another test does not leak in.
		ToolApplication.setUser(null);
		ToolApplication.setLatLng(null);
	}

	@After
	public void stopServer() {
		server.stop();
		// the app's loading dialog is static: don't hand one on to the next test
		new AlertDialogUtil(RuntimeEnvironment.getApplication()).hide();
	}

	/** Idles the main looper until cond holds; fails after timeoutMs. */
	protected static void idleMainUntil(BooleanSupplier cond, long timeoutMs) {
		// Sleeps in real time between rounds because replies come from the server on other
		// threads, which idling the looper alone does not wait for.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				// fail throws, so the loop ends here.
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idleMainUntil(BooleanSupplier cond) {
		// Ten seconds by default.
		idleMainUntil(cond, 10000);
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup runs create, start and resume, so the activity comes back visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Starts the activity that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	protected static Intent nextStarted() {
		// Takes the intent off the queue, so each started activity is returned once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next started activity and returns its intent. */
	protected static Intent awaitStarted() {
		// The array lets the lambda keep the intent it took, since nextStarted removes it from the
		// queue.
		final Intent[] found = new Intent[1];
		idleMainUntil(() -> (found[0] = nextStarted()) != null);
		return found[0];
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast reads text. */
	protected static void awaitToast(String text) {
		idleMainUntil(() -> text.equals(lastToast()));
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		// Searches the whole window, not just the content view.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Types into a field as a user does, so its text watchers run. */
	protected static void type(Activity a, int id, String s) {
		Editable e = ((EditText) a.findViewById(id)).getText();
		// Editing the field's Editable fires its text watchers on both steps.
		e.clear();
		e.append(s);
	}

	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and x and y are in the view's own
		// coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idles once so that work the click posts runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GET to the back end's replacement, through the same proxy setting. */
	protected static JSONObject call(String pathAndQuery) throws Exception {
		// The host name is not looked up here: the proxy setting sends the request to the local
		// server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/" + pathAndQuery).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Logs the ready user in as LoginActivity would leave it. */
	protected User loginReadyUser() throws Exception {
		// Uses the server's login reply, then fills a User and sets it on ToolApplication without
		// going through the login screen.
		JSONObject info = call("App/User/Login.aspx?mobile=" + READY_MOBILE + "&password=" + READY_PASSWORD).getJSONObject("info");
		User u = new User();
		u.setId(info.getString("id"));
		u.setImage(info.getString("image"));
		u.setName(info.getString("name"));
		u.setBalance(info.getString("balance"));
		u.setInvertCode(info.getString("invertCode"));
		u.setMobile(READY_MOBILE);
		u.setPawd(READY_PASSWORD);
		ToolApplication.setUser(u);
		return u;
	}
}
