/*
 * Runs the app's main screen as a TabActivity with four tabs: business type, booking, orders and
 * my settings. A bottom RadioGroup switches the tabs, and its listener also retitles the shared
 * NavBar. onCreate loads any saved user from preferences into ToolApplication, builds the nav bar
 * and tabs, reads a "type" extra that can open the orders or booking tab directly, and starts an
 * update check. The orders tab needs a login: without a user id it opens LoginActivity and sets
 * the static orderFirst flag, which onStart reads on return to choose between the orders tab and
 * the home tab. Back presses are intercepted so the app exits only on a second press.
 */
package com.example.ejiefangandroid.ui.measure;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.User;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.ui.account.LoginActivity;
import com.example.ejiefangandroid.ui.myselfsetting.MyWebView;
import com.example.ejiefangandroid.ui.orderform.OrderFormActivity;
import com.example.ejiefangandroid.util.CheckVerUtil;
import com.example.ejiefangandroid.util.PreferencesService;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*main主界面
 * 就是一个TabActivity 用来切换里面的四个大包含的子内容
 * 选择业务类型 		生活预约 		订单 	我的
 * */
public class UseHomeActivity extends TabActivity {

	/**
	 * Read from the "type" intent extra and reset to 0 once handled. 1000 selects the orders tab,
	 * and any other non-zero value selects the booking tab.
	 */
	public static int type = 0;
	/**
	 * Set to 1 when the orders tab sends a logged-out user to LoginActivity. While it is 1,
	 * further taps on orders open no second login screen, and onStart consumes it and resets it to
	 * 0.
	 */
	public static int orderFirst = 0; // 点击第一个订单的时候判断用户是否登陆
	/**
	 * These strings are both the tab tags and the indicator labels, so setCurrentTabByTag must use
	 * exactly these values.
	 */
	private String TAB_MEM_HOME = "use_home";// 选择业务类型
	private String TAB_MEM_BESPOKE = "use_bespoke"; // 预约页面
	private String TAB_MEM_BUY = "use_buy"; // 订单的页面
	private String TAB_MEM_SELF = "use_self"; // 自己的设置页面
	private PreferencesService preferencesService;

	/**
	 * This cached login id is what the radio listener checks, so a new login counts only after
	 * onCreate or onStart re-reads it.
	 */
	private String user; // 用来判断用户有没有登录
	NavBar navBar;
	private TabHost tabHost; // 主TabActivity
	private RadioGroup group; // 底部的按钮选择
	/**
	 * Static flag shared by exitBy2Click and its timer task; true means a first back press
	 * happened less than two seconds ago.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usehome);
		// 初始化ShareSDK
        ShareSDK.initSDK(this);
		// 从SharedPreferences中读取个人信息
		preferencesService = new PreferencesService(this);
		// A null or empty map means no saved login. A non-empty map must hold all six keys,
		// because get on a missing key returns null and toString on null throws.
		Map<String, Object> user1 = preferencesService
				.getUser("user");
		if (user1 != null && user1.size() >= 1) {
			// 返回用户对象
			User users = new User();
			users.setImage(user1.get("image").toString());
			users.setName(user1.get("name").toString());
			users.setId(user1.get("id").toString());
			users.setBalance(user1.get("balance").toString());
			users.setInvertCode(user1.get("invertCode").toString());
			users.setMobile(user1.get("mobile").toString());

			ToolApplication.setUser(users);
		} else {
			ToolApplication.setUser(null);
		}
		// 导航栏信息
		invale();

		// invale must run before inites. inites assigns group and tabHost, which the type handling
		// below uses, and group.check there fires a listener that calls navBar.
		inites();

		user = ToolApplication.getLoginUserId();
		// Example: AlipyActivity opens this screen with type 1000 after the server confirms a
		// payment, so the orders tab is checked and shown.
		type = getIntent().getIntExtra("type", 0);
		if (type != 0) {
			if (type == 1000) { // 支付宝
				navBar.setTitle("订单");
				navBar.setRightText("");
				group.check(R.id.e_dingdan);
				tabHost.setCurrentTabByTag(TAB_MEM_BUY);
				type = 0;
			} else {
				// group.check fires the change listener, which sets the booking title;
				// setCurrentTabByTag then makes sure the booking tab is current.
				group.check(R.id.e_bespoke);
				tabHost.setCurrentTabByTag(TAB_MEM_BESPOKE);
				type = 0;
			}
		}

		// 更新手机版本
		BDAutoUpdateSDK.cpUpdateCheck(UseHomeActivity.this,
				new MyCPCheckUpdateCallback());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reading the id each time the screen becomes visible lets a login completed in
		// LoginActivity take effect here.
		user = ToolApplication.getLoginUserId();
		// orderFirst 1 means the user is returning from the login screen opened by the orders tab.
		// If now logged in they get the orders tab, otherwise the home tab, and the flag is
		// cleared either way.
		if (orderFirst == 1) {
			if (!(user == null || user.equals(""))) {
				navBar.setTitle("订单");
				navBar.setRightText("");
				group.check(R.id.e_dingdan);
				tabHost.setCurrentTabByTag(TAB_MEM_BUY);// 订单中心的
				orderFirst = 0;
			} else {
				navBar.setTitle("e洁坊");
				navBar.setRightText("服务范围");
				group.check(R.id.e_home);
				tabHost.setCurrentTabByTag(TAB_MEM_HOME);// 选择业务类型
				orderFirst = 0;
			}
		}
	}

	/**
	 * Builds the top bar with the home title. Its right button opens MyWebView on the
	 * service-range page and passes "url" and "title" extras.
	 */
	private void invale() {
		navBar = new NavBar(this);
		navBar.setTitle("e洁坊"); // 导航栏标题
		navBar.setRightText("服务范围");// 导航栏右边按钮
		navBar.setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(UseHomeActivity.this,
						MyWebView.class);
				intent2.putExtra("url",
						"http://service.example/wap/serviceRange.htm");
				intent2.putExtra("title", "服务范围");
				startActivity(intent2);
			}
		});
		navBar.showLeftButton(false);// 设置不显示导航栏左边按钮
	}

	/*
	 * 初始化界面
	 */
	private void inites() {
		group = (RadioGroup) findViewById(R.id.main_radio);
		tabHost = getTabHost();

		// 添加activity到容器中
		// TabHost.TabSpec:标签选项卡的接口
		// newTabSpec(String tag)新建一个选项卡
		// setIndicator(CharSequence
		// label)为选项卡设置文本标签(Set the label text to be displayed on the indicator).
		// / Spec得到Tab对象, 并设置Tab标签值, setContent里面加入跳转的activity.
		Intent intent_main = new Intent(UseHomeActivity.this,
				ChangeKindActivity.class);// 选择业务类型
		// Tabs are added in the order home, booking, orders, self. TabHost makes the first added
		// tab current, so home shows by default.
		tabHost.addTab(tabHost
				.newTabSpec(TAB_MEM_HOME)
				.setIndicator(TAB_MEM_HOME)
				.setContent(
						new Intent(intent_main)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		Intent intent_main1 = new Intent(UseHomeActivity.this,
				BespokeActivity.class);// 生活预约
		tabHost.addTab(tabHost
				.newTabSpec(TAB_MEM_BESPOKE)
				.setIndicator(TAB_MEM_BESPOKE)
				.setContent(
						new Intent(intent_main1)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		Intent intent_main3 = new Intent(UseHomeActivity.this,
				OrderFormActivity.class);// 订单中心的
		tabHost.addTab(tabHost
				.newTabSpec(TAB_MEM_BUY)
				.setIndicator(TAB_MEM_BUY)
				.setContent(
						new Intent(intent_main3)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		
		Intent intent_main4 = new Intent(UseHomeActivity.this,
				SettingHomeActivity.class);// 设置中心界面
		tabHost.addTab(tabHost
				.newTabSpec(TAB_MEM_SELF)
				.setIndicator(TAB_MEM_SELF)
				.setContent(
						new Intent(intent_main4)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		// Keeps the NavBar title and right text in step with the selected tab; only the home tab
		// shows the service-range button text.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id.e_home:
					navBar.setTitle("e洁坊");
					navBar.setRightText("服务范围");
					group.check(R.id.e_home);
					tabHost.setCurrentTabByTag(TAB_MEM_HOME);
					break;
				case R.id.e_bespoke:
					navBar.setTitle("预约");
					navBar.setRightText("");
					group.check(R.id.e_bespoke);
					tabHost.setCurrentTabByTag(TAB_MEM_BESPOKE);
					break;
				case R.id.e_dingdan:
					// Checks the cached user field, not ToolApplication directly. When logged out
					// the shown tab is left unchanged, and LoginActivity opens only if orderFirst
					// is still 0.
					if (user != null && !user.equals("")) {
						navBar.setTitle("订单");
						navBar.setRightText("");
						group.check(R.id.e_dingdan);
						tabHost.setCurrentTabByTag(TAB_MEM_BUY);// 订单数据页面
					} else {
						if (orderFirst == 0) {
							Intent intent = new Intent(UseHomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
							orderFirst = 1;
						}
					}
					break;
				case R.id.e_myself:
					navBar.setTitle("我的");
					navBar.setRightText("");
					group.check(R.id.e_myself);
					tabHost.setCurrentTabByTag(TAB_MEM_SELF);// 我的信息页面
					break;
				}
			}
		});

	}

	/**
	 * Opens the main screen with no extras, so type stays 0 and the home tab shows.
	 */
	public static void startactivity(Activity from) {// 目前是打开选择具体的业务页面
		Intent intent = new Intent(from, UseHomeActivity.class);
		from.startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's ACTION_DOWN is consumed; every other key event goes to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 双击程序，退出功能的实现
				return exitBy2Click();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private boolean exitBy2Click() {
		Timer tExit = null;
		// Example: a first press at 0 ms sets isExit and shows the toast. A second press before
		// the timer clears it at 2000 ms opens the home screen and ends the process, while a later
		// press starts over.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(UseHomeActivity.this, "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);// 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			// The launcher is started before killProcess, which ends the whole app process rather
			// than finishing activities one by one.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	/**
	 * Receives the result of the cpUpdateCheck started in onCreate; when info is null nothing is
	 * shown.
	 */
	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

		@Override
		public void onCheckUpdateCallback(AppUpdateInfo info,
				AppUpdateInfoForInstall infoForInstall) {
			if (info != null) {
				long Filesize = info.getAppSize();
				info.getAppSname();
				String Version = info.getAppVersionName();
				String upurl = info.getAppUrl();
				String appChangeLog = info.getAppChangeLog();
				// Passes the download url, a fixed apk file name and the app size to CheckVerUtil,
				// then shows its version dialog with the version name and change log.
				CheckVerUtil mUpdateManager = new CheckVerUtil(
						UseHomeActivity.this, upurl, "haoyuanqu.apk", Filesize);
				mUpdateManager.showVersionDlg(UseHomeActivity.this, Version,
						appChangeLog);

			}
		}
	}
}
