/*
 * Exercises the settings screen and the pages it opens under Robolectric, checking both what the
 * screen shows and what the server then holds. Navigation goes through started(), which clicks a
 * view and takes the intent that click fired, and through open() and page(), which follow that
 * intent into the next activity. Each step therefore builds on the activity the previous one
 * returned. Tests that need a user call loginReadyUser() first, and a test that changes shared
 * state, such as the published update, undoes it in finally.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.common.SDCardUtil;
import com.example.ejiefangandroid.ui.account.LoginActivity;
import com.example.ejiefangandroid.ui.measure.SettingHomeActivity;
import com.example.ejiefangandroid.ui.measure.UseHomeActivity;
import com.example.ejiefangandroid.util.PriorityDlg;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/**
	 * The click must start an activity, since the intent it fires is taken straight afterwards.
	 */
	private static Intent started(Activity a, int id) {
		click(a, id);
		return nextStarted();
	}

	private static <T extends Activity> T open(Activity a, int id) throws Exception {
		// Turns the intent fired by the click into the running activity it names.
		return follow(started(a, id));
	}

	private static AlertDialog alert() {
		// The dialog Robolectric saw shown last, or null when none has been shown yet;
		// newerReleaseIsOffered checks for that null.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the page, checks its title and the address the WebView loaded; returns that page. */
	private static Activity page(Intent in, String title, String url) throws Exception {
		Activity w = follow(in);
		assertEquals(title, text(w, R.id.content1_tv));
		// The WebView shadow records the last URL passed to loadUrl, which shows the address the
		// page asked for without any network traffic.
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.myweb)).getLastLoadedUrl());
		return w;
	}

	@Test
	public void myPageShowsLoginPromptThenTheUser() throws Exception {
		// The controller is kept so the same activity can be taken through its lifecycle again
		// after login.
		ActivityController<SettingHomeActivity> c = Robolectric.buildActivity(SettingHomeActivity.class).setup();
		SettingHomeActivity me = c.get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.nologin).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.info_linear).getVisibility());
		// With no user logged in, the same successsub_layout that later opens feedback leads to
		// LoginActivity.
		assertEquals(LoginActivity.class.getName(), started(me, R.id.successsub_layout).getComponent().getClassName());
		loginReadyUser();
		// The pause-to-resume path the activity takes when the user returns to it; the checks
		// below pass only if the screen rereads the logged-in user somewhere on that path.
		c.pause().stop().restart().start().resume();
		assertEquals(View.GONE, me.findViewById(R.id.nologin).getVisibility());
		assertEquals(READY_MOBILE, text(me, R.id.zhanghu));
		assertEquals("洁洁", text(me, R.id.nicheng));
		ImageView head = me.findViewById(R.id.headimage);
		// The avatar is fetched asynchronously, so the test waits for a drawable instead of
		// checking at once.
		idleMainUntil(() -> head.getDrawable() != null);
	}

	@Test
	public void personalInfoChangesNicknameAndUploadsAvatar() throws Exception {
		loginReadyUser();
		ActivityController<SettingHomeActivity> c = Robolectric.buildActivity(SettingHomeActivity.class).setup();
		Activity info = open(c.get(), R.id.headimage_layout);
		((EditText) info.findViewById(R.id.nichengname)).setText("小洁 2");
		click(info, R.id.change_btn);
		// awaitToast waits for the message, since the update reaches the server asynchronously.
		awaitToast("修改成功");
		c.pause().stop().restart().start().resume();
		assertEquals("小洁 2", text(c.get(), R.id.nicheng));
		// A fresh login shows that the server stored the nickname, not just the screen.
		assertEquals("小洁 2", call("App/User/Login.aspx?mobile=" + READY_MOBILE + "&password=" + READY_PASSWORD).getJSONObject("info").getString("name"));
		Uri pic = Uri.parse("content://media/external/images/7");
		// Registering the stream lets openInputStream on this content URI yield three bytes, which
		// is enough for an upload.
		shadowOf(info.getContentResolver()).registerInputStream(pic, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		Intent pick = started(info, R.id.change_headimage);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands the picked image back as the ACTION_GET_CONTENT result.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pic));
		// Uploaded names start with "up" on the server, so the user's image changes from the
		// seeded name once the upload and update finish.
		idleMainUntil(() -> ToolApplication.getLoginUser().getImage().startsWith("up"));
		assertEquals(ToolApplication.getLoginUser().getImage(), call("App/User/Login.aspx?mobile=" + READY_MOBILE + "&password=" + READY_PASSWORD).getJSONObject("info").getString("image"));
	}

	@Test
	public void feedbackRefusedWhenEmptyClosesWhenSent() throws Exception {
		loginReadyUser();
		// When a user is logged in, successsub_layout opens feedback instead of login.
		Activity fb = open(launch(SettingHomeActivity.class), R.id.successsub_layout);
		click(fb, R.id.feedback_send_btn);
		awaitToast("请输入反馈内容");
		// An empty send leaves the screen open.
		assertFalse(fb.isFinishing());
		((EditText) fb.findViewById(R.id.input_text)).setText("很好用");
		click(fb, R.id.feedback_send_btn);
		// The screen finishes only after the server accepts the text, so the test waits instead of
		// checking at once.
		idleMainUntil(fb::isFinishing);
		// 感谢您的反馈 is the server's success message for feedback.
		assertEquals("感谢您的反馈", lastToast());
	}

	@Test
	public void webPagesShowTitleAndAddress() throws Exception {
		loginReadyUser();
		SettingHomeActivity me = launch(SettingHomeActivity.class);
		page(started(me, R.id.userrule_layout), "用户协议", "http://app.example/wap/userAgreement.htm");
		page(started(me, R.id.helpuse_layout), "使用帮助", "http://app.example/wap/AppHelp.htm");
		// The share page carries the logged-in user's invite code in InvertCode.
		String share = "http://app.example/wap/shareApp.aspx?InvertCode=EJF001";
		// The share page's right button fires a chooser; its EXTRA_INTENT is the ACTION_SEND
		// carrying the page address as text.
		Intent chooser = started(page(started(me, R.id.shareapp_layout), "分享", share), R.id.buttonNavRight);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(share, send.getStringExtra(Intent.EXTRA_TEXT));
		// The coupon screen's right button opens its help page, which lives on a different host.
		page(started(open(me, R.id.youhui_layout), R.id.buttonNavRight), "使用说明", "http://coupon-help.example/wap/couponHelp.htm");
		page(started(launch(UseHomeActivity.class), R.id.buttonNavRight), "服务范围", "http://service.example/wap/serviceRange.htm");
	}

	@Test
	public void customerServiceDialogCallsTheNumber() throws Exception {
		// No login is needed here: the customer-service dialog uses only a string resource.
		SettingHomeActivity me = launch(SettingHomeActivity.class);
		click(me, R.id.kefuhelp_layout);
		String num = me.getString(R.string.kefuphonenum);
		assertEquals(num, ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
		// The negative button, labelled 联系, is the one that places the call.
		assertEquals("联系", alert().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent call = awaitStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is the same string resource the dialog showed.
		assertEquals("tel:" + num, call.getDataString());
	}

	@Test
	public void aboutUsShowsTheVersionName() throws Exception {
		Activity about = open(launch(SettingHomeActivity.class), R.id.aboutus_layout);
		// The label prefixes 版本号: to the app's version name.
		assertEquals("版本号:1.0", text(about, R.id.banbenhao));
	}

	@Test
	public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
		// External storage is reported as mounted before the home screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Offers release 1.1 whose download is the server's banner1.png; any non-empty file works,
		// since only its size is checked below.
		BDAutoUpdateSDK.publish(2, "1.1", "http://localhost:" + server.getPort() + "/UpdateFile/banner1.png", 100, "修复了若干问题");
		try {
			launch(UseHomeActivity.class);
			// The offer arrives asynchronously after UseHomeActivity starts, so the test waits for
			// the dialog with this title.
			idleMainUntil(() -> alert() != null && "更新提示".equals(shadowOf(alert()).getTitle().toString()));
			assertEquals("修复了若干问题", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
			// Accepting the offer downloads the file and then starts the install intent checked
			// below.
			alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = awaitStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			// Clears the published release so later tests see no update offer.
			BDAutoUpdateSDK.publish(0, null, null, 0, null);
		}
	}

	@Test
	public void priorityDialogReturnsTheChosenItem() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PriorityDlg d = new PriorityDlg(a, R.style.mydialogstyle, Arrays.asList("高", "中", "低"));
		d.show();
		ListView lv = d.findViewById(R.id.gridview);
		assertEquals(3, lv.getCount());
		// A null view is enough here, because only the position and id reach the dialog's click
		// handling.
		lv.performItemClick(null, 1, 1);
		assertEquals(1, d.getPosition());
		assertEquals("中", d.getType());
		// Choosing an item also dismisses the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void mediaFileIsAnImageUnderPicturesMedical() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = SDCardUtil.getOutputMediaFile(SDCardUtil.MEDIA_TYPE_IMAGE);
		// The parent directory must exist once the file is named.
		assertTrue(f.getParentFile().isDirectory());
		assertTrue(f.getParent().endsWith("Pictures/medical"));
		// The name is IMG_ plus an 8-digit date and a 6-digit time, with .jpg.
		assertTrue(f.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
	}
}
