/*
 * Lists the login user's coupons with their type, validity dates and discount amount, and opens a
 * help page from the nav bar's right button. onCreate binds the views in initVar and then calls
 * getData once. getData POSTs the user id, parses the reply into MyyouhuiModel rows and switches
 * between the list and an empty-state layout. Because loading happens only in onCreate, returning
 * to this screen does not reload it.
 */
package com.example.ejiefangandroid.ui.myselfsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.adapter.MyYouhuiAdapter;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.MyyouhuiModel;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.DateTimeUtils;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYouHuiquanActicity extends Activity{
	NavBar navBar;
	private LinearLayout nodata_linear;
	private ListView listview;
	MyYouhuiAdapter adapter;
	private HttpUtils http = null;
	/**
	 * Rows shown by the adapter. The list is emptied at the start of each getData call so a reload
	 * does not duplicate coupons.
	 */
	private ArrayList<MyyouhuiModel>model=new ArrayList<MyyouhuiModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myyouhui);
		initVar();	
		getData(0);
	}
	private void initVar() {
		navBar=new NavBar(this);
		navBar.setTitle("我的优惠券");
		navBar.setRightText("使用说明");
		navBar.setRightBtnOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The help page address and its heading are passed to MyWebView in the "url" and
				// "title" extras.
				Intent intent2=new Intent(MyYouHuiquanActicity.this,MyWebView.class);
				intent2.putExtra("url", "http://coupon-help.example/wap/couponHelp.htm");
				intent2.putExtra("title", "使用说明");
				startActivity(intent2);
			}
		});
		
		nodata_linear=(LinearLayout) findViewById(R.id.nodata_linear);
		listview=(ListView) findViewById(R.id.listview);
	}
	private void getData(final int status) {
		if(http==null){
			http=new HttpUtils();
		}
		model.clear();
		// With a user id of 42 this is Consts.MyYouhui_Url plus "?userID=42".
		String url=Consts.MyYouhui_Url+"?userID="+ToolApplication.getLoginUser().getId();
		http.send(HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(MyYouHuiquanActicity.this).hide();
				ToastUtil.show(MyYouHuiquanActicity.this, R.string.http);
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(MyYouHuiquanActicity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String success = jsonObject.getString("result");
					String message = jsonObject.getString("message");

					if ("success".equals(success)) {
						String info = jsonObject.getString("info");
						JSONArray jsonArray = new JSONArray(info);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = (JSONObject) jsonArray.get(i);
							MyyouhuiModel m = new MyyouhuiModel();
							m.setTypeName(json.getString("typeName"));
							m.setId(json.getString("id"));
							// startTime and endTime are parsed into Dates and formatted back with
							// the year-month-day helpers in DateTimeUtils. The model therefore
							// holds the text those helpers produce, not the raw server string.
							Date start = DateTimeUtils.convertFromStrYMD(json
									.getString("startTime"));
							String str_start = DateTimeUtils
									.getTimeStrYMD(start);
							Date end = DateTimeUtils.convertFromStrYMD(json
									.getString("endTime"));
							String str_end = DateTimeUtils.getTimeStrYMD(end);
							m.setStartTime(str_start);
							m.setEndTime(str_end);
							String str=json.getString("discountAmount");
							// An empty discountAmount leaves the model's default value. Otherwise
							// the text must be a whole number such as "20": Integer.valueOf throws
							// NumberFormatException on "5.5", and the JSONException handler below
							// does not catch that.
							if (str!=null&&!str.equals("")) {
								m.setDiscountAmount(Integer.valueOf(str));
							}
							model.add(m);
						}
						// 显示列表，没有数据时再显示空页面
						nodata_linear.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						adapter = new MyYouhuiAdapter(MyYouHuiquanActicity.this, model);
						listview.setAdapter(adapter);
						// With zero coupons the two views are switched back, so nodata_linear
						// appears only after a successful but empty reply. A failed request leaves
						// both views as the layout declares them.
						if (model.size() == 0) {
							nodata_linear.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					} else {
						ToastUtil.show(MyYouHuiquanActicity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON, or a missing key in any coupon, abandons the whole parse.
					// Coupons already added stay in model, but no adapter is set on this call, so
					// they are not shown.
					ToastUtil.show(MyYouHuiquanActicity.this, R.string.http_request_failure);
				}

				
			}
		});
		
	}
	//提供这个类给外部使用
	public static void startactivity(Activity from){
		// No extras are passed, because the screen reads the user from ToolApplication.
		Intent intent=new Intent(from,MyYouHuiquanActicity.class);
		from.startActivity(intent);
	}
}
