/*
 * Redeems a gift-coupon code for the logged-in user. The submit button rejects an empty code and
 * otherwise calls getData, which sends the user id and the typed code to the server. A "success"
 * reply shows a confirmation and closes the screen; any other reply shows the server's message and
 * leaves the screen open so the code can be changed.
 */
package com.example.ejiefangandroid.ui.money;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.navbar.NavBar;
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

public class LiquanCzActivity extends Activity {
	private Button submit_btn;
	private EditText liquannumber;
	/**
	 * Created on first submit and reused for later ones.
	 */
	private HttpUtils http = null;
	NavBar navbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liquancz);

		init();
	}
	
	public void init(){
		navbar = new NavBar(this);
		navbar.setTitle("礼券充值");
		liquannumber = (EditText) findViewById(R.id.liquannumber);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String str = liquannumber.getText().toString();
				// Only an empty field is rejected; a code of only spaces is not trimmed and is
				// sent.
				if (str == null || str.equals("")) {
					ToastUtil.show(LiquanCzActivity.this, "请先输入礼券号码");
					return;
				}
				getData();
			}
		});
	}

	private void getData() {
		if (http == null) {
			http = new HttpUtils();
		}

		// The code is read from the field again when the request is built and is added without
		// encoding.
		String url = Consts.Chongzhiquan_Url + "?userID="
				+ ToolApplication.getLoginUser().getId() + "&ticketCode="
				+ liquannumber.getText().toString();
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure shows the generic HTTP error string, and the screen
						// stays open for another try.
						new AlertDialogUtil(LiquanCzActivity.this).hide();
						ToastUtil.show(LiquanCzActivity.this, R.string.http);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new AlertDialogUtil(LiquanCzActivity.this).hide();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Missing "result" or "message" keys throw JSONException, which is
							// only logged, so the user gets no message.
							String success = json.getString("result");
							String message = json.getString("message");
							if ("success".equals(success)) {
								ToastUtil.show(LiquanCzActivity.this, "充值成功");
								// The screen closes only after a confirmed redemption.
								LiquanCzActivity.this.finish();
							} else {
								ToastUtil.show(LiquanCzActivity.this, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
