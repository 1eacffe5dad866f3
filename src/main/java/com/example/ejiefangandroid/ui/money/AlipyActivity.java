/*
 * Shows the outcome of an order payment from the result code in the "code" extra, and on the
 * success code "9000" confirms the order with the server. onCreate maps the code to a status text.
 * The confirm button then either closes the screen or, for success, opens OrderFormActivity. On
 * success it also POSTs the "id" extra as orderID with isFinish=1 to Consts.Zhifubao_Url, and a
 * "success" reply reopens UseHomeActivity with type 1000.
 */
package com.example.ejiefangandroid.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.ui.measure.UseHomeActivity;
import com.example.ejiefangandroid.ui.orderform.OrderFormActivity;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

// 支付宝的页面
public class AlipyActivity extends Activity {

	private TextView queding, result;
	private String code = "";
	private HttpUtils http = null;
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// Either extra may be null. Because the code string is always on the left of equals, a
		// null code matches no branch instead of throwing.
		code = getIntent().getStringExtra("code");
		id = getIntent().getStringExtra("id");
		result = (TextView) findViewById(R.id.result);
		queding = (TextView) findViewById(R.id.queding);
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unknown or null code matches no branch, so pressing confirm leaves the screen
				// open.
				if ("4000".equals(code)) {// 支付失败
					finish();
				} else if ("6001".equals(code)) {// 支付取消
					finish();
				} else if ("9000".equals(code)) {
					Intent intent = new Intent(AlipyActivity.this,
							OrderFormActivity.class);
					startActivity(intent);
					finish();
				} else if ("6002".equals(code)) {// 网络连接出错
					finish();
				} else if ("8000".equals(code)) {// 正在处理中
					finish();
				}
			}
		});
		if ("4000".equals(code)) {
			result.setText("支付失败");
		} else if ("6001".equals(code)) {
			result.setText("支付被取消");
		} else if ("9000".equals(code)) {
			result.setText("支付成功");
			if (http == null) {
				http = new HttpUtils();
			}
			AlertDialogUtil ad = new AlertDialogUtil(AlipyActivity.this);
			ad.show();
			// Example: id "42" gives Zhifubao_Url + "?orderID=42&isFinish=1".
			String url = Consts.Zhifubao_Url + "?orderID=" + id
					+ "&isFinish=1";
			// 1000 * 10 ms gives cached responses from this HttpUtils a 10-second lifetime.
			http.configCurrentHttpCacheExpiry(1000 * 10);
			http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure a toast appears and the screen stays open, so the confirm button
					// can still open OrderFormActivity.
					new AlertDialogUtil(AlipyActivity.this).hide();
					ToastUtil.show(AlipyActivity.this, R.string.http);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					new AlertDialogUtil(AlipyActivity.this).hide();
					JSONObject jsono;
					try {
						// The reply must be JSON with both "result" and "message". If either key
						// is missing, getString throws and the request-failure toast is shown.
						jsono = new JSONObject(responseInfo.result);
						String re = jsono.getString("result");
						String mes = jsono.getString("message");
						if ("success".equals(re)) {
							Intent intent = new Intent(AlipyActivity.this,
									UseHomeActivity.class);
							// type 1000 makes UseHomeActivity.onCreate check and show its orders
							// tab.
							intent.putExtra("type", 1000);
							startActivity(intent);
							finish();
						} else {
							ToastUtil.show(AlipyActivity.this, mes);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(AlipyActivity.this, R.string.http_request_failure);
					}
				}
			});
		} else if ("6002".equals(code)) {
			result.setText("网络连接出错");
		} else if ("8000".equals(code)) {
			result.setText("正在处理中");
		}
	}
}
