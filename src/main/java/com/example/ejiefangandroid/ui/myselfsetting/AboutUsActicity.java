/*
 * Shows the installed app's version name twice on an about screen, once as a version label and
 * once in a release line. The version comes from the package manager through a private helper that
 * the two public static accessors share.
 */
package com.example.ejiefangandroid.ui.myselfsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.navbar.NavBar;

public class AboutUsActicity extends Activity {
	private TextView banbenhao;
	private TextView txt2;
	NavBar navBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutus);

		initVar();
	}

	private void initVar(){
		navBar = new NavBar(this);
		navBar.setTitle("关于我们");
		banbenhao = (TextView) findViewById(R.id.banbenhao);
		txt2 = (TextView) findViewById(R.id.txt2);
		// Both texts use the same version name, so for "1.0" they read "版本号:1.0" and "1.0初版作成".
		banbenhao.setText("版本号:" + getVersionName(this));
		txt2.setText(getVersionName(this) + "初版作成");
	}
	public static int getVersionCode(Context context)//获取版本号(内部识别号)
	{
		// Both accessors dereference the helper's result directly, so a null from it surfaces here
		// as a NullPointerException.
		return getPackageInfo(context).versionCode;
	}
	public static String getVersionName(Context context)//获版本名(版本号,显示给用户看的)
	{
		return getPackageInfo(context).versionName;
	}
	private static PackageInfo getPackageInfo(Context context)//返回一个包的信息包括版本
	{
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			// The GET_CONFIGURATIONS flag doesn't matter here; versionCode and versionName come
			// back whatever flags are passed.
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}  
		// Null when the lookup threw, since the exception is only logged.
		return pi;
	}
	
	/*
	 * 静态启动方法
	 * @param from
	 */
	public static void startactivity(Activity from) {
		// Starts the screen with a plain intent that carries no extras.
		Intent intent = new Intent(from, AboutUsActicity.class);
		from.startActivity(intent);
	}
}
