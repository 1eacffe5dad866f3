/*
 * Receives the WeChat pay result, shows a status text for it, and on success sends follow-up POST
 * requests. Both onCreate and onNewIntent pass the intent to the SDK, which calls back onResp.
 * onResp stores the error code as text in the code field, which the label and the button handler
 * then read. On code "0", onResp checks static fields of FukuanStypeActivity to decide whether to
 * call SYyouhuiquan and Yumoney. Those two methods share one lazily created HttpUtils.
 */
package com.example.ejiefangandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.ui.measure.UseHomeActivity;
import com.example.ejiefangandroid.ui.money.FukuanStypeActivity;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	/**
	 * Created by whichever request method runs first, then reused by both.
	 */
	private HttpUtils http=null;
	private TextView result,queding;
	/**
	 * Holds the last pay response's errCode as text; before any response it matches none of the
	 * checks, so the label keeps its layout text and the button does nothing.
	 */
	private String code="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// Window spans the full width while its height wraps the result layout.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		api = WXAPIFactory.createWXAPI(this, Consts.APP_ID);
		// handleIntent passes the delivered response to onResp, which fills code; the label checks
		// below depend on that running first.
		api.handleIntent(getIntent(), this);
		result=(TextView) findViewById(R.id.result);
		// Example: errCode -2 is stored as "-2", so the label shows the cancelled message.
		if("-1".equals(code)){
			result.setText("支付失败");
		}else if("-2".equals(code)){
			result.setText("支付被取消");
		}else if("0".equals(code)){
			result.setText("支付成功");
		}
		queding=(TextView) findViewById(R.id.queding);
		queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Failure or cancel only closes this screen; success opens UseHomeActivity with
				// type 1000 and then closes.
				if("-1".equals(code)){
					WXPayEntryActivity.this.finish();
				}else if("-2".equals(code)){
					WXPayEntryActivity.this.finish();
				}else if("0".equals(code)){
					Intent intent = new Intent(WXPayEntryActivity.this, UseHomeActivity.class);
					intent.putExtra("type", 1000);
					 startActivity(intent);
					 finish();
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new payment result.
		setIntent(intent);
        api.handleIntent(intent, this);
		// Repeats the onCreate mapping so a reused instance shows the newest result.
		if("-1".equals(code)){
			result.setText("支付失败");
		}else if("-2".equals(code)){
			result.setText("支付被取消");
		}else if("0".equals(code)){
			result.setText("支付成功");
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Only pay responses update code; other response types leave it unchanged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			code=String.valueOf(resp.errCode);
			if("0".equals(code)){
				// Both follow-ups can fire for one response; each POST runs asynchronously and
				// finishes on its own.
				if(FukuanStypeActivity.isUesYH==1){
					SYyouhuiquan();
				}
				if(FukuanStypeActivity.yueer_radio!=null && FukuanStypeActivity.yueer_radio.isChecked()){
					Yumoney();
				}
			}
			
		}
	}
	/**余额支付*/
	 protected void Yumoney(){
		  // Shares the client with SYyouhuiquan, whichever is called first.
		  if (http == null) {
				http = new HttpUtils();
			}
			// The order id is appended as a raw query parameter.
			String url = Consts.Yuemoney_Url+"?orderID="+FukuanStypeActivity.orderID;
			http.send(HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String fail) {
					AlertDialogUtil alertDialog=new AlertDialogUtil(WXPayEntryActivity.this);
						alertDialog.hide();
						ToastUtil.show(
								WXPayEntryActivity.this,
								R.string.http);
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					AlertDialogUtil alertDialog=new AlertDialogUtil(WXPayEntryActivity.this);
						alertDialog.hide();
						try {
							// Expects a JSON body with a "result" field; "success" leads to the
							// same navigation as the button's success path.
							JSONObject jArray = new JSONObject(arg0.result);
							String str=jArray.getString("result");
							if("success".equals(str)){
								Intent intent = new Intent(WXPayEntryActivity.this, UseHomeActivity.class);
								intent.putExtra("type", 1000);
								 startActivity(intent);
								 finish();
								
							}else{
								ToastUtil.show(WXPayEntryActivity.this, "余额支付失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed body is reported with the same toast as a non-success
							// result.
							ToastUtil.show(WXPayEntryActivity.this, "余额支付失败");
						}
				}
			});
	 }
	 /**使用优惠券*/
	 protected void SYyouhuiquan(){
		  if (http == null) {
				http = new HttpUtils();
			}
			// Sends the coupon id and order id as two query parameters.
			String url = Consts.SYYouhui_Url+"?couponId="+FukuanStypeActivity.couponId+"&orderId="+FukuanStypeActivity.orderID;
			http.send(HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String fail) {
					AlertDialogUtil alertDialog=new AlertDialogUtil(WXPayEntryActivity.this);
						alertDialog.hide();
						ToastUtil.show(
								WXPayEntryActivity.this,
								R.string.http);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					AlertDialogUtil alertDialog=new AlertDialogUtil(WXPayEntryActivity.this);
						alertDialog.hide();
						try {
							JSONObject jArray = new JSONObject(arg0.result);
							// a rejected coupon is reported with the server's message
							if(!"success".equals(jArray.getString("result"))){
								ToastUtil.show(WXPayEntryActivity.this, jArray.getString("message"));
							}
						} catch (JSONException e) {
							// Parse errors are only logged here, with no toast, unlike Yumoney.
							e.printStackTrace();
						}
				}
			});
	 }

}
