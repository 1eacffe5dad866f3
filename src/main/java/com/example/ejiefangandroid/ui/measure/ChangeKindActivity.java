/*
 * Shows eight category images, two top-up entries and an advertisement banner loaded from the
 * server. onCreate captures the inflater, then inites finds the banner and top-up layouts and
 * starts the asynchronous ad request, and inval attaches a click handler to each of the eight
 * images. onStart refreshes the cached login id, and each of the ten click targets checks that
 * field at click time: a null or empty id opens LoginActivity, anything else opens the target
 * screen. Because the id is re-read in onStart, a successful login on the login screen changes
 * where the next click goes after returning here.
 */
package com.example.ejiefangandroid.ui.measure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.ui.account.LoginActivity;
import com.example.ejiefangandroid.ui.money.ChongzhiActivity;
import com.example.ejiefangandroid.ui.money.LiquanCzActivity;
import com.example.ejiefangandroid.util.Advertisements;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.RequestManager;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeKindActivity extends Activity {
	/**
	 * Login user id cached in onStart; null or empty means logged out, and every click handler
	 * branches on it.
	 */
	private String user;
	private LinearLayout ad_ll;
	/**
	 * Created lazily by setAdPlay and reused if setAdPlay runs again on this instance.
	 */
	private HttpUtils http = null;
	/**
	 * Read later by the ad request's success callback, which passes it to Advertisements.
	 */
	private LayoutInflater inflater;
	private LinearLayout xianjin;
	private LinearLayout liquan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changekind);
		// Assigned before inites because the ad request started there depends on this field when
		// its reply arrives.
		inflater = getLayoutInflater();
		RequestManager.init(this);
		inites();
		inval();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Read here rather than in onCreate so it is refreshed each time the screen becomes
		// visible again, for example after LoginActivity finishes.
		user = ToolApplication.getLoginUserId();
	}

	/**
	 * Gives each of the eight images its own RelaLayoutOnclick instance; the handler tells them
	 * apart by view id.
	 */
	private void inval() {
		findViewById(R.id.image1).setOnClickListener(new RelaLayoutOnclick());
		findViewById(R.id.image2).setOnClickListener(new RelaLayoutOnclick());// 离婚类
		findViewById(R.id.image3).setOnClickListener(new RelaLayoutOnclick());// 情感类
		findViewById(R.id.image4).setOnClickListener(new RelaLayoutOnclick());// 遗产类
		findViewById(R.id.image5).setOnClickListener(new RelaLayoutOnclick());// 合同纠纷
		findViewById(R.id.image6).setOnClickListener(new RelaLayoutOnclick());// 工伤赔偿
		findViewById(R.id.image7).setOnClickListener(new RelaLayoutOnclick());// 法律服务
		findViewById(R.id.image8).setOnClickListener(new RelaLayoutOnclick());// 交通事故
	}

	private void inites() {
		// ad_ll is found before setAdPlay runs, since the success callback adds the banner view
		// into it.
		ad_ll = (LinearLayout) findViewById(R.id.ad_ll);
		setAdPlay();
		xianjin = (LinearLayout) findViewById(R.id.xianjin);
		liquan = (LinearLayout) findViewById(R.id.liquan);
		xianjin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logged-in users go to the cash top-up screen; an absent or empty id routes to
				// login instead.
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, ChongzhiActivity.class);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
		liquan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same login check as the cash entry, but a logged-in user reaches the coupon
				// top-up screen.
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, LiquanCzActivity.class);
					startActivity(intent);
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}

			}
		});
	}
	/**
	 * 广告轮播，网络请求
	 */
	private void setAdPlay() {
		// Only the first call creates the client; later calls reuse it.
		if (http == null) {
			http = new HttpUtils();
		}
		// Loading dialog shown while the request is in flight.
		AlertDialogUtil alertdialog = new AlertDialogUtil(this);
		alertdialog.show();
		String url = Consts.Guanggao_Url;
		// POST to the banner endpoint with no request parameters; the result arrives through the
		// callback after inites has already returned.
		http.send(HttpRequest.HttpMethod.POST,url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(ChangeKindActivity.this).hide();
				// On failure a string-resource toast appears and no banner view is added.
				ToastUtil.show(ChangeKindActivity.this, R.string.http_request_failure);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ChangeKindActivity.this).hide();
				try {
					// Expects an object with string fields result and message, where info holds a
					// JSON array encoded as a string, hence the second parse. Both result and
					// message are read before the check, so a reply missing either key throws
					// JSONException, which is only logged and leaves the banner area empty.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {
						String info = jsonObject.getString("info");
						JSONArray jsonArray = new JSONArray(info);
						// Advertisements builds a view from the parsed array, which is then
						// appended to ad_ll.
						ad_ll.addView(new Advertisements(ChangeKindActivity.this, true, inflater, 2000).initView(jsonArray));
					} else {
						// Any result other than "success" shows the server's message text as a
						// toast.
						ToastUtil.show(ChangeKindActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Shared handler for the eight images: each case opens UseHomeActivity with a fixed integer
	 * "type" extra, or LoginActivity when no user id is cached.
	 */
	class RelaLayoutOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Ids with no case fall to default and do nothing.
			switch (v.getId()) {
			case R.id.image1://婚姻家庭
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, UseHomeActivity.class);
					// Only this integer differs between the cases; it is passed under the key
					// "type".
					intent.putExtra("type", 24);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}	
				break;
			case R.id.image2://离婚
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, UseHomeActivity.class);
					intent.putExtra("type", 14);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}	
				break;
			case R.id.image3://情感
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, UseHomeActivity.class);
					intent.putExtra("type", 15);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}	
				break;
			case R.id.image4://遗产纠纷
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, UseHomeActivity.class);
					intent.putExtra("type", 45);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}	
				break;
			case R.id.image5://合同纠纷
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, UseHomeActivity.class);
					intent.putExtra("type", 28);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}	
				break;
			case R.id.image6://工伤赔偿
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, UseHomeActivity.class);
					intent.putExtra("type", 29);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}	
				break;
			case R.id.image7://法律服务
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, UseHomeActivity.class);
					intent.putExtra("type", 32);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}	
				break;
			case R.id.image8://交通事故
				if(user!=null && !user.equals("")){
					Intent intent = new Intent(ChangeKindActivity.this, UseHomeActivity.class);
					intent.putExtra("type", 84);
					startActivity(intent);	
				}else{
					Intent intent =new Intent(ChangeKindActivity.this,LoginActivity.class);
					startActivity(intent);
				}	
				break;
			default:
				break;
			}
		}

	}
}
