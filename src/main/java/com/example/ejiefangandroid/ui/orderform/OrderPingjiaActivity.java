/*
 * Collects a written review for the order whose id arrives in the intent, with the logged-in
 * user's mobile shown beside it. A TextWatcher trims the input to a weighted limit and refreshes
 * the count label after each change. The send button posts the user id, order id and encoded text
 * as query parameters. The screen closes on a success reply and otherwise shows the server's
 * message.
 */
package com.example.ejiefangandroid.ui.orderform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价界面
 */
public class OrderPingjiaActivity extends Activity {
	NavBar navbar;
	private TextView phone_number;
	private TextView according_number;
	private String phone;
	private String content;
	private String id;
	private EditText input_text;
	private Button feedback_send_btn;
	private HttpUtils http = null;
	/**
	 * Measured in calculateLength units, not in characters.
	 */
	private static final int MAX_COUNT = 500;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderpingjia);
		id=getIntent().getStringExtra("id");
		init();
		setLeftCount();
	}
	public void init() {
		navbar = new NavBar(this);
		navbar.setTitle("评价");
		input_text = (EditText) this.findViewById(R.id.input_text);
		input_text.addTextChangedListener(mTextWatcher);
		input_text.setSelection(input_text.length());
		according_number = (TextView) findViewById(R.id.according_number);
		phone_number = (TextView) this.findViewById(R.id.phone_number);
		phone_number.setText(ToolApplication.getLoginUser().getMobile());
		feedback_send_btn = (Button) this.findViewById(R.id.feedback_send_btn);
		feedback_send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = phone_number.getText().toString().trim();
				content = input_text.getText().toString().trim();
				if (http == null) {
					http = new HttpUtils();
				}
				new AlertDialogUtil(OrderPingjiaActivity.this).show();
				// Only content is encoded. userID and orderId are appended as they are.
				String url = Consts.Qupingjia_Url + "?userID="+ ToolApplication.getLoginUser().getId()+"&orderId="+id+"&content=" + encodeParam(content);
				// Any literal spaces left in the other parameters become %20.
				url = url.replace(" ", "%20");
				http.configCurrentHttpCacheExpiry(10 * 1000);
				http.send(HttpRequest.HttpMethod.POST, url,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						new AlertDialogUtil(OrderPingjiaActivity.this).hide();
						ToastUtil.show(OrderPingjiaActivity.this,R.string.http);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new AlertDialogUtil(OrderPingjiaActivity.this).hide();
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							String success = json.getString("result");
							if ("success".equals(success)) {
								String info = json.getString("message");
								ToastUtil.show(OrderPingjiaActivity.this, info);
								OrderPingjiaActivity.this.finish();
							} else {
								String info = json.getString("message");
								ToastUtil.show(OrderPingjiaActivity.this, info);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show(OrderPingjiaActivity.this, R.string.http_request_failure);
						}
					}

				});

			}
		});

	}

	/**
	 * Trims text to MAX_COUNT by deleting the character before the cursor until the weighted
	 * length fits. Example: 500 non-ASCII characters plus one typed at the end weighs 501, so that
	 * character is removed.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		public void afterTextChanged(Editable s) {
			editStart = input_text.getSelectionStart();
			editEnd = input_text.getSelectionEnd();
			// Detached while it edits, so its own deletions do not trigger it again. It is
			// reattached afterwards.
			input_text.removeTextChangedListener(mTextWatcher);
			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			input_text.setSelection(editStart);
			input_text.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	/**
	 * Characters 1 to 126 weigh 0.5 and all others weigh 1, with the total rounded half up.
	 * Example: "ab" gives 1, "abc" gives 1.5 and so 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private void setLeftCount() {
		according_number.setText(String.valueOf(getInputCount()));
	}

	private static String encodeParam(String value) {
		try {
			// URLEncoder turns spaces into plus signs, so they are rewritten as %20.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is guaranteed on the platform, so this is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private long getInputCount() {
		return calculateLength(input_text.getText().toString());
	}


	/**
	 * Launches the review screen with the order id that onCreate reads.
	 */
	public static void startactivity(
			final Activity from, final String id) {
		Intent intent = new Intent(from,
				OrderPingjiaActivity.class);
		intent.putExtra("id", id);
		from.startActivity(intent);
	}
}
