/*
 * Builds the settings screen: a header that shows the account mobile, name and avatar when a user
 * is logged in, and a list of rows that open account pages, web pages or a call dialog. onCreate
 * finds the header views and gives ten rows a click handler; onStart re-reads the login id and
 * switches the header between the info block and the not-logged-in text. The handler uses the id
 * cached by onStart, so the six account rows open LoginActivity while it is null or empty, and the
 * agreement, help, support-call and about rows open regardless of login.
 */
package com.example.ejiefangandroid.ui.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.ui.account.LoginActivity;
import com.example.ejiefangandroid.ui.address.AddressGlActivity;
import com.example.ejiefangandroid.ui.myselfsetting.AboutUsActicity;
import com.example.ejiefangandroid.ui.myselfsetting.ChangePersoninfoActivity;
import com.example.ejiefangandroid.ui.myselfsetting.FeedBackActivity;
import com.example.ejiefangandroid.ui.myselfsetting.MyBalanceActicity;
import com.example.ejiefangandroid.ui.myselfsetting.MyWebView;
import com.example.ejiefangandroid.ui.myselfsetting.MyYouHuiquanActicity;
import com.example.ejiefangandroid.util.CircularImage;
import com.lidroid.xutils.BitmapUtils;

public class SettingHomeActivity extends Activity {
	/**
	 * Created in initVar, where it gets the screen title and its left button is hidden.
	 */
	NavBar navBar;
	private TextView zhanghu;
	private TextView nicheng;//用户名称
	private CircularImage headimage;
	private TextView nologin;
	private LinearLayout infolinear;
	/**
	 * Set in onStart; null or empty means logged out.
	 */
	private String user;
	/**
	 * Prefix joined with the login user's image field to form the avatar address.
	 */
	private String imgurl="http://app.example/UpdateFile/";//头像图片地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settinghome);
		initVar();
		initView();		
	}
	@Override
	protected void onStart() {
		super.onStart();
		user=ToolApplication.getLoginUserId();
		// Runs on every onStart, so logging in or out elsewhere updates the header when this
		// screen comes back.
		if(user!=null && !user.equals("")){
			nologin.setVisibility(View.GONE);
			infolinear.setVisibility(View.VISIBLE);
			// Assumes getLoginUser() returns a user whenever the login id is non-empty; a null user
			// here would crash onStart.
			zhanghu.setText(ToolApplication.getLoginUser().getMobile());
			nicheng.setText(ToolApplication.getLoginUser().getName());
			// A new BitmapUtils each time; display loads the avatar from the prefix plus the
			// stored image name into headimage.
			BitmapUtils utils = new BitmapUtils(SettingHomeActivity.this);
			utils.display(headimage, imgurl+ToolApplication.getLoginUser().getImage());
		}else{
			nologin.setVisibility(View.VISIBLE);
			infolinear.setVisibility(View.GONE);
			// Clears an avatar loaded while logged in and sets the default one as the background.
			headimage.setImageDrawable(null);
			headimage.setBackgroundResource(R.drawable.imagehead);
		}
	}
	/**
	 * Looks up the header views that onStart writes to; onCreate always runs before onStart, so
	 * the fields are set by then.
	 */
	private void initVar() {
		navBar=new NavBar(this);
		navBar.setTitle("我的");
		navBar.showLeftButton(false);
		zhanghu=(TextView) findViewById(R.id.zhanghu);
		nicheng=(TextView) findViewById(R.id.nicheng);
		nologin=(TextView) findViewById(R.id.nologin);
		infolinear=(LinearLayout) findViewById(R.id.info_linear);
		headimage=(CircularImage) findViewById(R.id.headimage);
	}
	private void initView() {
		// Ten rows, each with its own RelaLayoutOnclick instance; the handler switches on the view
		// id.
		findViewById(R.id.headimage_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.moneysum_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.youhui_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.addressedit_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.shareapp_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.successsub_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.userrule_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.helpuse_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.kefuhelp_layout).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.aboutus_layout).setOnClickListener(new RelaLayoutOnclick());
	}
	class RelaLayoutOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The six account cases check the cached id; the agreement, help, support-call and
			// about cases do not.
			switch (v.getId()) {
			
			//个人头像编辑界面
			case R.id.headimage_layout:
				if(user!=null && !user.equals("")){
					ChangePersoninfoActivity.startactivity(SettingHomeActivity.this);		
				}else{
					Intent intent =new Intent(SettingHomeActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				break;
				//我的资产界面
			case R.id.moneysum_layout:
				if(user!=null && !user.equals("")){
					MyBalanceActicity.startactivity(SettingHomeActivity.this);
				}else{
					Intent intent =new Intent(SettingHomeActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				break;
				//我的优惠券界面
			case R.id.youhui_layout:
				if(user!=null && !user.equals("")){
					MyYouHuiquanActicity.startactivity(SettingHomeActivity.this);
				}else{
					Intent intent =new Intent(SettingHomeActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				break;
				//编辑收货地址界面
			case R.id.addressedit_layout:
				if(user!=null && !user.equals("")){
					AddressGlActivity.startactivity(SettingHomeActivity.this);
				}else{
					Intent intent =new Intent(SettingHomeActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				break;
				//分享界面
			case R.id.shareapp_layout:								
				if(user!=null && !user.equals("")){
					Intent intent1 = new Intent(SettingHomeActivity.this, MyWebView.class);
					// The share address appends the login user's getInvertCode value, which is why
					// this row sits behind the login check.
					intent1.putExtra("url", "http://app.example/wap/shareApp.aspx?InvertCode="+ToolApplication.getLoginUser().getInvertCode());
					intent1.putExtra("title", "分享");
					// Extra flag "share" passed to MyWebView alongside url and title; the other
					// web rows here send only url and title.
					intent1.putExtra("share", "share");
					startActivity(intent1);
				}else{
					Intent intent =new Intent(SettingHomeActivity.this,LoginActivity.class);
					startActivity(intent);
				}				
				break;
				//意见反馈界面
			case R.id.successsub_layout:
				if(user!=null && !user.equals("")){
					FeedBackActivity.startactivity(SettingHomeActivity.this);
				}else{
					Intent intent =new Intent(SettingHomeActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				
				break;
				//用户协议界面
			case R.id.userrule_layout:
				// Static pages open in MyWebView with url and title extras and no login check.
				Intent intent2 = new Intent(SettingHomeActivity.this, MyWebView.class);
				intent2.putExtra("url", "http://app.example/wap/userAgreement.htm");
				intent2.putExtra("title", "用户协议");
				startActivity(intent2);
				break;
				//帮助指南界面
			case R.id.helpuse_layout:
				Intent intent3 = new Intent(SettingHomeActivity.this, MyWebView.class);
				intent3.putExtra("url", "http://app.example/wap/AppHelp.htm");
				intent3.putExtra("title", "使用帮助");
				startActivity(intent3);
				break;
				//客服电话
			case R.id.kefuhelp_layout:
				// Shows a confirmation dialog rather than dialling straight away.
				ShowPickDialog();
				break;
				//关于我们
			case R.id.aboutus_layout:
				AboutUsActicity.startactivity(SettingHomeActivity.this);
				break;
			}
		}

	}
	/**
	 * Dialog with the support text from a string resource; the "联系" button is registered as the
	 * negative button and dials, while "取消" is the positive button and only dismisses.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("确认联系客服")
				.setMessage(R.string.kefuphone)
				.setNegativeButton("联系", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The number comes from the kefuphonenum string resource with a tel:
						// prefix; ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+getResources().getString( R.string.kefuphonenum)));
						startActivity(intent);
						dialog.dismiss();
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
}
