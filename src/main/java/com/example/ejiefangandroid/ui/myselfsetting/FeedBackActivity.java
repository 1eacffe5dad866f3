/*
 * Lets the logged-in user type feedback and post it. A TextWatcher caps the text at MAX_COUNT
 * units of calculateLength, deleting characters before the cursor, and refreshes the counter
 * through setLeftCount after each change. The send button posts the trimmed text with the user ID
 * in the query string and closes the screen only when the server answers "success".
 */
package com.example.ejiefangandroid.ui.myselfsetting;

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
import com.example.ejiefangandroid.common.StringUtils;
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

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends Activity {
	NavBar navbar;
	private TextView phone_number;
	private TextView according_number;
	/**
	 * Trimmed text captured at the moment send is pressed.
	 */
	private String content;
	private EditText input_text;
	private Button feedback_send_btn;
	/**
	 * Created on the first send and reused for later ones.
	 */
	private HttpUtils http = null;
	/**
	 * Limit in calculateLength units: 1000 ASCII characters or 500 other characters.
	 */
	private static final int MAX_COUNT = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		init();
		// Runs after init because it needs according_number; with empty text the counter starts at
		// 0.
		setLeftCount();
	}

	public void init() {
		navbar = new NavBar(this);
		navbar.setTitle("意见反馈");
		input_text = (EditText) this.findViewById(R.id.input_text);
		input_text.addTextChangedListener(mTextWatcher);
		// Puts the cursor at the end of any existing text.
		input_text.setSelection(input_text.length());
		according_number = (TextView) findViewById(R.id.according_number);
		phone_number = (TextView) this.findViewById(R.id.phone_number);
		phone_number.setText(ToolApplication.getLoginUser().getMobile());
		feedback_send_btn = (Button) this.findViewById(R.id.feedback_send_btn);
		feedback_send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = input_text.getText().toString().trim();
				if (http == null) {
					http = new HttpUtils();
				}
				new AlertDialogUtil(FeedBackActivity.this).show();
				// Both user ID and content go in the query string; the content is encoded so line
				// breaks and & survive.
				String url = Consts.FeedBack_Url + "?userID=" + ToolApplication.getLoginUser().getId()
						+ "&content=" + StringUtils.encodeParam(content);
				http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						new AlertDialogUtil(FeedBackActivity.this).hide();
						ToastUtil.show(FeedBackActivity.this, R.string.http);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new AlertDialogUtil(FeedBackActivity.this).hide();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String success = json.getString("result");
							String info = json.getString("message");
							// The server message is shown whether or not the send succeeded; on
							// failure the screen stays open with the text kept.
							ToastUtil.show(FeedBackActivity.this, info);
							if ("success".equals(success)) {
								FeedBackActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			// The cursor position before trimming is the deletion point, so the characters just
			// typed are the ones removed.
			editStart = input_text.getSelectionStart();
			editEnd = input_text.getSelectionEnd();
			// Removed while deleting so s.delete does not re-enter afterTextChanged; it is added
			// back once trimming ends.
			input_text.removeTextChangedListener(mTextWatcher);
			// 当输入字符个数超过限制的大小时，进行截断操作
			while (calculateLength(s.toString()) > MAX_COUNT) {
				// Each pass deletes the character before the cursor; e.g. 1001 ASCII characters
				// give 500.5, which rounds to 501 > 500, so one is deleted, leaving 1000 = 500
				// units, and the loop stops.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The cursor is left where the deletion ended.
			input_text.setSelection(editStart);
			input_text.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Counts ASCII characters 1 to 126 as half and all others as one, then rounds.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			// Works per UTF-16 unit, so a character outside the basic plane is two units at or
			// above 127 and counts 2.
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Math.round rounds .5 up, e.g. "abc" is 1.5 and shows 2, "ab中" is 0.5+0.5+1 = 2.
		return Math.round(len);
	}

	private void setLeftCount() {
		// Shows the units used so far, not the room left.
		according_number.setText(String.valueOf(calculateLength(input_text.getText().toString())));
	}

	public static void startactivity(final Activity from) {
		Intent intent = new Intent(from, FeedBackActivity.class);
		from.startActivity(intent);
	}
}
