/*
 * Robolectric tests cover the home tab and the account screens. They check the banners and the
 * entry points that need a login, the login checks and the saved user, registration with a sent
 * code, its input checks and agreement link, and the password reset. Codes are read from the
 * server's sentCode. Connection failures come from stopping the server or changing the
 * http.proxyPort property that requests follow. Started screens are taken from the queue of
 * started intents and, where needed, followed into the next activity.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.ui.account.*;
import com.example.ejiefangandroid.ui.measure.*;
import com.example.ejiefangandroid.ui.money.*;
import com.example.ejiefangandroid.ui.myselfsetting.MyWebView;
import com.example.ejiefangandroid.util.PreferencesService;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeAndAccountTest extends AppTestBase {

	/**
	 * Clicks a view and loads the class named by the next started intent, so it can be compared
	 * with a class literal.
	 */
	private static Class<?> started(Activity a, int id) throws Exception {
		click(a, id);
		return Class.forName(nextStarted().getComponent().getClassName());
	}

	private static Intent startedIntent(Activity a, int id) {
		click(a, id);
		return nextStarted();
	}

	private static void login(Activity a, String mobile, String pwd) {
		type(a, R.id.name_edt, mobile);
		type(a, R.id.password_edt, pwd);
		click(a, R.id.submit_btn);
	}

	/**
	 * Reads the message of the newest AlertDialog. The register checks report through dialogs, not
	 * toasts.
	 */
	private static String dialogText() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void homeShowsBannersGatesEntriesAndTilePreselectsCategory() throws Exception {
		// The home screen hosts its tabs as child activities, and the shown tab is read from its
		// LocalActivityManager.
		ActivityController<UseHomeActivity> c = Robolectric.buildActivity(UseHomeActivity.class).setup();
		Activity tab = c.get().getLocalActivityManager().getCurrentActivity();
		LinearLayout ads = tab.findViewById(R.id.ad_ll);
		idleMainUntil(() -> ads.getChildCount() > 0);
		// While logged out, these entries all lead to the login screen.
		assertEquals(LoginActivity.class, started(tab, R.id.image7));
		assertEquals(LoginActivity.class, started(tab, R.id.xianjin));
		assertEquals(LoginActivity.class, started(tab, R.id.liquan));
		loginReadyUser();
		// Running the lifecycle back through restart and resume lets the tab see the new login
		// before the same entries are tried again.
		c.pause().stop().restart().start().resume();
		assertEquals(ChongzhiActivity.class, started(tab, R.id.xianjin));
		assertEquals(LiquanCzActivity.class, started(tab, R.id.liquan));
		// The tile starts a home screen with type 24. That screen's booking tab then has the
		// tile's own category in its first row and a total of 25.0.
		click(tab, R.id.image1);
		Intent i = nextStarted();
		assertEquals(24, i.getIntExtra("type", 0));
		Activity bes = ((UseHomeActivity) follow(i)).getLocalActivityManager().getCurrentActivity();
		assertTrue(bes instanceof BespokeActivity);
		ListView lv = bes.findViewById(R.id.listview);
		idleMainUntil(() -> lv.getChildCount() > 0);
		assertEquals(text(tab, R.id.image1), ((TextView) lv.getChildAt(0).findViewById(R.id.pinlei_et)).getText().toString());
		assertEquals("25.0", text(bes, R.id.sumvalue));
	}

	@Test
	public void loginRefusesEmptyWrongAndUnreachableThenSavesUser() throws Exception {
		LoginActivity a = launch(LoginActivity.class);
		click(a, R.id.submit_btn);
		assertEquals("用户名不能为空", lastToast());
		type(a, R.id.name_edt, READY_MOBILE);
		click(a, R.id.submit_btn);
		assertEquals("密码不能为空", lastToast());
		// Appending &x keeps the real password as a prefix. If the & were not encoded, the server
		// would see the right password, so the wrong-password toast shows the value is sent whole.
		login(a, READY_MOBILE, READY_PASSWORD + "&x");
		awaitToast("用户名或密码错误");
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and then closing the socket gives a free port that nothing listens on, so
		// the next login cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		login(a, READY_MOBILE, READY_PASSWORD);
		awaitToast(a.getString(R.string.http));
		// The saved port is put back before the real login.
		System.setProperty("http.proxyPort", port);
		login(a, READY_MOBILE, READY_PASSWORD);
		idleMainUntil(a::isFinishing);
		assertEquals("洁洁", ToolApplication.getLoginUser().getName());
		// The stored user has its id and no password. After the in-memory user is cleared,
		// starting home restores the id from storage.
		Map<String, Object> saved = new PreferencesService(a).getUser("user");
		assertEquals("1", saved.get("id"));
		assertNull(saved.get("password"));
		ToolApplication.setUser(null);
		Robolectric.buildActivity(UseHomeActivity.class).setup();
		assertEquals("1", ToolApplication.getLoginUserId());
	}

	@Test
	public void registerSendsCodeCreatesAccountThatLogsIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		RegisterActivity r = follow(startedIntent(login, R.id.buttonNavRight));
		String mobile = "13912345678";
		// An 11-digit number enables the code button.
		type(r, R.id.etusername, mobile);
		assertTrue(r.findViewById(R.id.btreceive).isEnabled());
		click(r, R.id.btreceive);
		awaitToast("验证码已发送");
		// A password with & and a space must survive registration and later log in.
		type(r, R.id.etpwd, "ab&c 123");
		type(r, R.id.etpwdagain, "ab&c 123");
		type(r, R.id.etcheck, "0000");
		click(r, R.id.btsubmit);
		// The server refuses a wrong code. The code it recorded for the number is then accepted,
		// the screen closes, and the new account logs in.
		awaitToast("验证码输入不正确");
		type(r, R.id.etcheck, server.sentCode(mobile));
		click(r, R.id.btsubmit);
		idleMainUntil(r::isFinishing);
		assertEquals("注册成功", lastToast());
		login(login, mobile, "ab&c 123");
		idleMainUntil(login::isFinishing);
		assertEquals(mobile, ToolApplication.getLoginUser().getMobile());
	}

	/**
	 * The reset screen's steps are triggered by the last child of each layout group, clicked by
	 * position.
	 */
	private static void lastChildClick(Activity a, int id) {
		ViewGroup g = a.findViewById(id);
		g.getChildAt(g.getChildCount() - 1).performClick();
	}

	@Test
	public void registerChecksNumberPasswordsCodeAndShowsAgreement() throws Exception {
		RegisterActivity r = launch(RegisterActivity.class);
		// A number that fails the format check opens a dialog and clears the field.
		type(r, R.id.etusername, "12345678901");
		assertTrue(dialogText().contains("手机号码有误"));
		assertEquals("", text(r, R.id.etusername));
		type(r, R.id.etusername, READY_MOBILE);
		click(r, R.id.btreceive);
		// The ready user's number is already registered.
		awaitToast("该手机号已经注册");
		// The password checks come in order: length, then match, then code. None of them closes
		// the screen.
		type(r, R.id.etpwd, "123");
		type(r, R.id.etpwdagain, "123456");
		click(r, R.id.btsubmit);
		assertTrue(dialogText().contains("密码太短"));
		type(r, R.id.etpwd, "123456");
		type(r, R.id.etpwdagain, "1234567");
		click(r, R.id.btsubmit);
		assertTrue(dialogText().contains("两次密码不一样"));
		type(r, R.id.etpwdagain, "123456");
		click(r, R.id.btsubmit);
		assertEquals("请输入验证码", dialogText());
		assertFalse(r.isFinishing());
		// The agreement link opens the web screen with its title and URL.
		Intent web = startedIntent(r, R.id.agree_tv);
		assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("用户协议", web.getStringExtra("title"));
		assertEquals("http://app.example/wap/userAgreement.htm", web.getStringExtra("url"));
	}

	@Test
	public void forgottenPasswordIsResetAndNewOneLogsIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		ForgetActivity f = follow(startedIntent(login, R.id.forget_password));
		type(f, R.id.phone_et, READY_MOBILE);
		// The first step sends a code and reveals the code-and-password step.
		lastChildClick(f, R.id.find_password_layout);
		idleMainUntil(() -> f.findViewById(R.id.valid_code_layout).isShown());
		type(f, R.id.password_et, "newpass1");
		type(f, R.id.etpwdagain, "newpass1");
		shadowOf(f).setCurrentFocus(f.findViewById(R.id.etpwdagain));
		lastChildClick(f, R.id.valid_code_layout);
		// An empty code toasts at once, while a wrong code needs the server's reply.
		assertEquals("请输入验证码", lastToast());
		type(f, R.id.check_et, "0000");
		lastChildClick(f, R.id.valid_code_layout);
		awaitToast("验证码输入错误");
		// The recorded code resets the password, and the new password logs in.
		type(f, R.id.check_et, server.sentCode(READY_MOBILE));
		lastChildClick(f, R.id.valid_code_layout);
		idleMainUntil(f::isFinishing);
		assertEquals("修改密码成功", lastToast());
		login(login, READY_MOBILE, "newpass1");
		idleMainUntil(login::isFinishing);
	}
}
