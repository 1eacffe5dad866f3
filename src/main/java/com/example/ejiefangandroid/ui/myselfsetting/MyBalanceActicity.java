/*
 * Shows the logged-in user's account screen: the current balance, a first page of balance changes,
 * and links to cash recharge, gift-voucher recharge and the full statement. Each time the activity
 * starts, getData and getlistData send two separate POST requests through one lazily created
 * HttpUtils, both keyed by the login user's id. Their callbacks fill moneyfree and the list. Views
 * are bound once in initVar during onCreate, which runs before onStart, so the callbacks can write
 * into those views.
 */
package com.example.ejiefangandroid.ui.myselfsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.adapter.MyBalanceAdapter;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.MyBalanceModel;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.ui.money.ChongzhiActivity;
import com.example.ejiefangandroid.ui.money.LiquanCzActivity;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.LinearLayoutForListView;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActicity extends Activity{
	NavBar navBar;
	private LinearLayout xianjin;
	private LinearLayout liquan;
	private TextView more_zhangdan;
	private TextView moneyfree;
	private String myYue;
	private LinearLayoutForListView listview;
	/**
	 * Rows of the statement preview. The list is cleared before each list request, refilled by its
	 * callback, and then handed to a fresh adapter.
	 */
	private ArrayList<MyBalanceModel>mode=new ArrayList<MyBalanceModel>();
	MyBalanceAdapter adapter;
	/**
	 * Shared by both requests and created on first use by whichever of getData or getlistData runs
	 * first.
	 */
	private HttpUtils http = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mybalance);
		initVar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 显示页面的数据
		getData();
		// Both requests run on every start, so coming back from the recharge or statement screens
		// reloads the balance and the list. The replies may arrive in either order, since each one
		// writes to different views.
		getlistData();
	}
	private void initVar() {
		navBar=new NavBar(this);
		navBar.setTitle("我的账户");
		moneyfree=(TextView) findViewById(R.id.moneyfree);
		more_zhangdan=(TextView) findViewById(R.id.more_zhangdan);
		xianjin=(LinearLayout) findViewById(R.id.xianjin);
		liquan=(LinearLayout) findViewById(R.id.liquan);
		listview = (LinearLayoutForListView) findViewById(R.id.balance_list);
		xianjin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MyBalanceActicity.this,ChongzhiActivity.class);
				startActivity(intent);
			}	
		});
		liquan.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// 我的礼券充值界面
				Intent intent=new Intent(MyBalanceActicity.this,LiquanCzActivity.class);
				startActivity(intent);
			}	
		});
		more_zhangdan.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// 账单明细界面
				Intent intent=new Intent(MyBalanceActicity.this,ZhanghuMingxiActivity.class);
				startActivity(intent);
			}	
		});
	}
	// 获取用户的余额
		private void getData() {
			if(http == null){
				http = new HttpUtils();
			}
			// With a user id of 42 the URL is Consts.MyBalance_Url followed by "?userID=42". The
			// id travels in the query string even though the method is POST.
			String url =Consts.MyBalance_Url+"?userID="+ToolApplication.getLoginUser().getId();
			http.send(HttpMethod.POST, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					new AlertDialogUtil(MyBalanceActicity.this).hide();
					ToastUtil.show(MyBalanceActicity.this, R.string.http);
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					new AlertDialogUtil(MyBalanceActicity.this).hide();
					
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String success = json.getString("result");
						String message = json.getString("message");
						// Only a result of exactly "success" is read further, and any other value
						// shows the server's message. A missing result, message or info key throws
						// JSONException, which is only printed and leaves the screen unchanged.
						if ("success".equals(success)) {
							String info=json.getString("info");
							// info holds a JSON object encoded as a string, so it is parsed a
							// second time to reach balance.
							JSONObject jsonobject=new JSONObject(info);
							myYue=jsonobject.getString("balance");
							// An empty balance keeps whatever moneyfree showed before, such as the
							// value from an earlier start.
							if (myYue!=null&&!myYue.equals("")) {
								moneyfree.setText(myYue);
							}
						} else {
							// 访问失败
							ToastUtil.show(MyBalanceActicity.this, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// 获取交账单明细数据
		private void getlistData() {
			if(http == null){
				http = new HttpUtils();
			}
			// Clearing here, before the reply arrives, keeps rows from a previous start from being
			// appended a second time.
			mode.clear();
			// Only page 1 is requested. Further pages are read by ZhanghuMingxiActivity, which
			// more_zhangdan opens.
			String url =Consts.ChangeBalance_Url+"?userID="+ToolApplication.getLoginUser().getId()+"&page=1";
			http.send(HttpMethod.POST, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					new AlertDialogUtil(MyBalanceActicity.this).hide();
					ToastUtil.show(MyBalanceActicity.this, R.string.http);
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					new AlertDialogUtil(MyBalanceActicity.this).hide();
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String success = json.getString("result");
						String message = json.getString("message");
						if ("success".equals(success)) {
							String info = json.getString("info");
							JSONArray jsonArray = new JSONArray(info);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonob = (JSONObject) jsonArray.get(i);
								MyBalanceModel v = new MyBalanceModel();
								v.setDescribe(jsonob.getString("describe"));
								v.setDate(jsonob.getString("date"));
								v.setMoney(jsonob.getString("money"));
								mode.add(v);
							}
							//数据放入list
							adapter=new MyBalanceAdapter(MyBalanceActicity.this, mode);
							listview.setAdapter(adapter);
							
							// more_zhangdan shows again once a later load finds entries.
							if(mode.size()==0){
								// 没有账单时隐藏更多账单
								more_zhangdan.setVisibility(View.GONE);
							} else {
								more_zhangdan.setVisibility(View.VISIBLE);
							}
						} else {
							// 访问失败
							ToastUtil.show(MyBalanceActicity.this, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}
			});
		}
		/**
		 * Lets another screen open this one given only the calling activity. No extras are passed,
		 * so all data comes from the login user.
		 */
		public static void startactivity(Activity from){
			Intent intent=new Intent(from,MyBalanceActicity.class);
			from.startActivity(intent);
		}
}
