/*
 * Lets the user cancel one order, whose id arrives as the "id" intent extra, by choosing reasons
 * and confirming in a dialog. Confirming runs two POST requests in sequence: quxiaoyy sends the
 * reason flags and free text, and only when that reply's "result" is "success" does getXiugai send
 * the order-state change. When the second reply also reports success, the screen opens
 * UseHomeActivity and closes itself. Both requests share the lazily created http client and the
 * order id; any failure leaves the user on this screen with a toast.
 */
package com.example.ejiefangandroid.ui.orderform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.ui.measure.UseHomeActivity;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelFormActivity extends Activity {

	/**
	 * Each of the five boxes maps one-to-one to the isReason1 to isReason5 query parameters built
	 * in quxiaoyy.
	 */
	private CheckBox reason1;
	private CheckBox reason2;
	private CheckBox reason3;
	private CheckBox reason4;
	private CheckBox reason5;
	private EditText reason_et;
	private Button cancel_no;
	private Button cancel_ok;
	/**
	 * Created on first use by whichever request method runs first, then reused by both.
	 */
	HttpUtils http;
	/**
	 * Concatenated into both request URLs; if the extra is absent, Java string concatenation puts
	 * "null" there.
	 */
	private String id;
	NavBar navBar;
	/**
	 * Flags that are only 0 or 1, filled from the boxes at the start of each quxiaoyy call.
	 */
	private int rea1 = 0;
	private int rea2= 0;
	private int rea3= 0;
	private int rea4 = 0;
	private int rea5 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cancelform);
		// Read before inval so the click handlers and later requests can use it.
		id = this.getIntent().getStringExtra("id");
		inval();
	}

	private void inval() {
		navBar = new NavBar(this);
		// The nav bar's left button is hidden, so cancel_no is this screen's way back.
		navBar.showLeftButton(false);
		navBar.setTitle("取消订单");
		reason1 = (CheckBox) findViewById(R.id.reason1);
		reason2 = (CheckBox) findViewById(R.id.reason2);
		reason3 = (CheckBox) findViewById(R.id.reason3);
		reason4 = (CheckBox) findViewById(R.id.reason4);
		reason5 = (CheckBox) findViewById(R.id.reason5);
		reason_et = (EditText) findViewById(R.id.reason_et);
		cancel_no = (Button) findViewById(R.id.cancel_no);
		cancel_ok = (Button) findViewById(R.id.cancel_ok);
		cancel_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		cancel_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Text in reason_et alone does not pass this check; at least one box must be
				// ticked.
				if(reason1.isChecked()||reason2.isChecked()||reason3.isChecked()||reason4.isChecked()||reason5.isChecked()){
					// The dialog's negative button is the one wired to quxiaoyy; the positive
					// button only dismisses the dialog.
					new AlertDialog.Builder(CancelFormActivity.this)
					.setTitle("确认取消订单？")
					.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							quxiaoyy();
						}			
					}).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {	
							dialog.dismiss();
						}
					}).show();						
				}else {
					ToastUtil.show(CancelFormActivity.this, "请选择一个取消理由");
				}

			}
		});
	}

	/**
	 * Posts the chosen reasons: a ticked box sends 1 and an unticked box sends 0.
	 */
	private void quxiaoyy() {
		if (null == http) {
			http = new HttpUtils();
		}
		// The fields outlive a single attempt, so they are reset first; without this, a box ticked
		// on a failed try and then unticked would still send 1.
		rea1 = rea2 = rea3 = rea4 = rea5 = 0;
		if(reason1.isChecked()){
			rea1 = 1;
		}
		if(reason2.isChecked()){
			rea2 = 1;
		}
		if(reason3.isChecked()){
			rea3 = 1;
		}
		if(reason4.isChecked()){
			rea4 = 1;
		}
		if(reason5.isChecked()){
			rea5 = 1;
		}
		String otherReason = reason_et.getText().toString().trim();
		try {
			// Encodes characters such as spaces, '&' and non-ASCII text so they cannot break the
			// query string, for example "a&b" becomes "a%26b". If encoding throws, the raw trimmed
			// text is sent.
			otherReason = URLEncoder.encode(otherReason, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Every parameter travels in the query string even though the method is POST. Example: id
		// "42", boxes 1 and 3 ticked, empty text gives
		// "?orderId=42&isReason1=1&isReason2=0&isReason3=1&isReason4=0&isReason5=0&otherReason=".
		String url = Consts.Quxiaoyuanyin_Url
				+ "?orderId="
				+ id
				+ "&isReason1="
				+ rea1
				+ "&isReason2="
				+ rea2
				+ "&isReason3="
				+ rea3
				+ "&isReason4="
				+ rea4
				+ "&isReason5="
				+ rea5
				+ "&otherReason="
				+otherReason;
		new AlertDialogUtil(CancelFormActivity.this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(CancelFormActivity.this).hide();
				ToastUtil.show(CancelFormActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				new AlertDialogUtil(CancelFormActivity.this).hide();
				try {
					JSONObject dataJson = new JSONObject(info.result);
					// Both keys are required; if either is missing, JSONException is caught below
					// and printed, so the user sees no message.
					String result = dataJson.getString("result");
					String message = dataJson.getString("message");
					if ("success".equals(result)) {
						// The reasons are always posted before the state change is attempted,
						// never the other way round.
						getXiugai();
					} else {
						Toast.makeText(CancelFormActivity.this, message, Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void getXiugai() {
		if (null == http) {
			http = new HttpUtils();
		}
		// The order state is always sent as the fixed value 6 for the same order id.
		String url = Consts.OrderXiugai_Url
				+ "?id="
				+ id
				+ "&orderState="
				+ 6;
		new AlertDialogUtil(CancelFormActivity.this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(CancelFormActivity.this).hide();
				ToastUtil.show(CancelFormActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				new AlertDialogUtil(CancelFormActivity.this).hide();
				try {
					JSONObject dataJson = new JSONObject(info.result);
					String result = dataJson.getString("result");
					String message = dataJson.getString("message");
					if ("success".equals(result)) {
						Toast.makeText(CancelFormActivity.this, message, Toast.LENGTH_LONG).show();
						// Passes type 1000 to UseHomeActivity, then finish removes this screen
						// from the back stack.
						Intent it = new Intent(CancelFormActivity.this,UseHomeActivity.class);
						it.putExtra("type", 1000);
						startActivity(it);
						finish();
					} else {
						Toast.makeText(CancelFormActivity.this, message, Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}


}
