/*
 * Runs a phone-number registration screen. Text watchers and focus listeners check the mobile
 * number, the password and its repeat while they are typed, and they switch the submit button on
 * or off through resetCommit. Requesting a code first POSTs to the is-registered endpoint, and
 * only an IsRegister of 0 leads getRegcode to request a code and start a 30-second MyCount
 * countdown. Submitting runs checkInput, which copies the fields into username, pwd, pwdagain and
 * check; register then posts them and finishes the activity on success. The static http client is
 * shared by all three requests and created on first use.
 */
package com.example.ejiefangandroid.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.common.StringUtils;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.ui.myselfsetting.MyWebView;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */

public class RegisterActivity extends Activity {

	/**
	 * Static, so it is shared across instances; each request method creates it lazily before
	 * sending.
	 */
	public static HttpUtils http = null;// xutils网络连接
	EditText etusername; // 用户名
	EditText etpwd; // 密码
	EditText etpwdagain; // 再次输入的密码
	EditText etyaoqingma; // 邀请码
	Button btsubmit, btnGetRegCode; // 注册
	EditText etcheck;

	/**
	 * The number watcher sets username only when exactly 11 characters are present, and the focus
	 * listener and checkInput also set it; the code request reads it as it stands, so it is null
	 * until one of these has run.
	 */
	String username = null; // 用户名
	String pwd = null; // 密码
	String pwdagain = null; // 再次输入的密码
	String check = null;
	int userId; // 用户Id
	NavBar navBar;
	private TextView tvAgreement;
	int x;
	int lengthPWD = 0; // 输入密码的长度

	/**
	 * Countdown of the latest code request, kept so a new request or onDestroy can cancel it.
	 */
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		// Defaults to -1 when started through startactivity; startactivityForResult puts 1.
		x = getIntent().getIntExtra("x", -1);
		etusername = (EditText) findViewById(R.id.etusername);

		// One listener class serves all three fields and switches on the view id.
		etusername.setOnFocusChangeListener(new MyOnFocusChangeListener());
		etpwd = (EditText) findViewById(R.id.etpwd); // 密码
		etpwdagain = (EditText) findViewById(R.id.etpwdagain); // 再次输入密码

		etpwd.setOnFocusChangeListener(new MyOnFocusChangeListener());
		etpwdagain.setOnFocusChangeListener(new MyOnFocusChangeListener());

		etusername.addTextChangedListener(watcher);
		etpwd.addTextChangedListener(pwdWatcher);
		etpwdagain.addTextChangedListener(pwdAgainWatcher);

		etyaoqingma = (EditText) findViewById(R.id.etyaoqingma); // 邀请码
		// 注册
		btsubmit = (Button) findViewById(R.id.btsubmit);
		btsubmit.setOnClickListener(new RegisterBtnOnClick());

		etcheck = (EditText) findViewById(R.id.etcheck); // 填写 校验码

		tvAgreement = (TextView) findViewById(R.id.agree_tv);
		// Opens the agreement page in MyWebView, passing url and title extras.
		tvAgreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, MyWebView.class);
				intent.putExtra("url", "http://app.example/wap/userAgreement.htm");
				intent.putExtra("title", "用户协议");
				startActivity(intent);
			}
		});
		navBar = new NavBar(this);
		TextView tvtittle = (TextView) this.findViewById(R.id.content1_tv);
		View btRight = this.findViewById(R.id.buttonNavRight);
		btRight.setVisibility(View.GONE);
		tvtittle.setText("注册");

		// 获取验证码
		btnGetRegCode = (Button) findViewById(R.id.btreceive);
		btnGetRegCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (http == null) {
					http = new HttpUtils();
				}
				// Uses the username field rather than the EditText, so the number sent is the last
				// value a watcher or listener stored.
				String url = Consts.IsRegister_Url + "?mobile=" + StringUtils.encodeParam(username);

				new AlertDialogUtil(RegisterActivity.this).show();
				http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						new AlertDialogUtil(RegisterActivity.this).hide();
						ToastUtil.show(RegisterActivity.this, R.string.http);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new AlertDialogUtil(RegisterActivity.this).hide();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							System.err.println(jsonObject);
							// If result or message is missing, getString throws JSONException; the
							// catch only prints the trace, so no toast appears.
							String result = jsonObject.getString("result");
							String message = jsonObject.getString("message");
							if ("success".equals(result)) {
								// info holds a nested JSON string, so it is parsed a second time
								// to read IsRegister.
								String info = jsonObject.getString("info");
								JSONObject jobj = new JSONObject(info);
								int isre = Integer.valueOf(jobj
										.getString("IsRegister"));
								// 0 lets the code request go ahead; any other value shows the
								// already-registered toast and sends nothing more.
								if (isre == 0) {
									getRegcode();
								} else {
									ToastUtil.show(RegisterActivity.this,
											"该手机号已经注册");
								}

							} else {
								ToastUtil.show(RegisterActivity.this, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private void getRegcode() {

		if (http == null) {
			http = new HttpUtils();
		}
		// Reached only from the IsRegister check, so this request always follows a
		// number-availability check.
		String url = Consts.Yanam_Url + "?mobile=" + StringUtils.encodeParam(username);

		new AlertDialogUtil(RegisterActivity.this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				new AlertDialogUtil(RegisterActivity.this).hide();
				ToastUtil.show(RegisterActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(RegisterActivity.this).hide();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {
						ToastUtil.show(RegisterActivity.this, message);
						// Cancels any running timer so that two countdowns never write to the
						// button text at once.
						if (mc != null) {
							mc.cancel();
						}
						// 30000 ms in total with 1000 ms ticks, so the code button stays disabled
						// for about 30 seconds.
						mc = new MyCount(30000, 1000);
						mc.start();

					} else {
						ToastUtil.show(RegisterActivity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 隐藏键盘
	 */
	private void disappear() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard of whichever view currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 手机号的监听
	 */
	TextWatcher watcher = new TextWatcher() {

		// temp is the sequence passed to beforeTextChanged; afterTextChanged tests its length
		// against the limit.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {

			editStart = etusername.getSelectionStart();
			editEnd = etusername.getSelectionEnd();
			// Over 11: removes the range from one before the cursor to the selection end, so a
			// cursor at 12 removes index 11. It then writes the text back and restores the cursor
			// to its saved position.
			if (temp.length() > 11) {
				s.delete(editStart - 1, editEnd);

				disappear();
				Toast.makeText(RegisterActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				int tempSelection = editStart;
				etusername.setText(s);
				etusername.setSelection(tempSelection);
			} else if (temp.length() == 11) {
				username = etusername.getText().toString();
				if (!username.equals("")) {
					if (is11(username) && isMobileNO(username)) {
						btnGetRegCode.setEnabled(true);
						resetCommit();
					} else {
						AlertDialog.Builder builer = new AlertDialog.Builder(
								RegisterActivity.this);
						builer.setTitle("提示");
						builer.setMessage("对不起，您输入的手机号码有误，请重新输入！");
						builer.setPositiveButton("确定", null);
						AlertDialog dialog = builer.create();
						dialog.show();
						etusername.setText(null);
					}
				}
			}
		}
	};

	/**
	 * 密码的监听
	 */
	TextWatcher pwdWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			temp = s;
		}

		public void afterTextChanged(Editable s) {

			editStart = etpwd.getSelectionStart();
			editEnd = etpwd.getSelectionEnd();
			// The password limit is 16 characters, and the trimming is the same as in the number
			// watcher.
			if (temp.length() > 16) {
				s.delete(editStart - 1, editEnd);

				disappear();
				Toast.makeText(RegisterActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				int tempSelection = editStart;
				etpwd.setText(s);
				etpwd.setSelection(tempSelection);
			} else if (temp.length() > 0) {
				pwd = etpwd.getText().toString();
				resetCommit();
			}
		}
	};
	/**
	 * 重复密码 的监听
	 */
	TextWatcher pwdAgainWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			temp = s;
		}

		public void afterTextChanged(Editable s) {

			editStart = etpwdagain.getSelectionStart();
			editEnd = etpwdagain.getSelectionEnd();
			if (temp.length() > 16) {
				s.delete(editStart - 1, editEnd);
				// 隐藏键盘
				disappear();
				Toast.makeText(RegisterActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				int tempSelection = editStart;
				etpwdagain.setText(s);
				etpwdagain.setSelection(tempSelection);
			} else if (temp.length() > 0) {
				pwdagain = etpwdagain.getText().toString();
				resetCommit();
			}
		}
	};

	/**
	 * 判断注册按钮enable
	 */
	public void resetCommit() {
		// All three fields must be non-empty and the repeat must have at least 6 characters. For
		// example, repeat "12345" keeps submit disabled and "123456" enables it. The code field is
		// not considered here.
		if (etusername.getText().toString().length() > 0
				&& etpwdagain.getText().toString().length() > 0
				&& etpwd.getText().toString().length() > 0
				&& etpwdagain.length() > 5) {
			btsubmit.setEnabled(true);
		} else {
			btsubmit.setEnabled(false);
		}
	}

	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
		// Combined with is11, which demands exactly 11 digits. For example, 13812345678 passes
		// both and 12812345678 fails this pattern.
		String telRegex = "^1[3|4|5|7|8][0-9]{9}$";

		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	public boolean is11(String mobiles) {
		// Exactly eleven characters in the range 0 to 9, nothing else.
		String pa = "^\\d{11}$";
		Pattern p = Pattern.compile(pa);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 网络注册
	 */
	public void register() {

		if (http == null) {
			http = new HttpUtils();
		}
		// Values go as form body parameters. pwd and check are set by checkInput, so that must run
		// before this.
		String url = Consts.Register_Url;
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", username);
		params.addBodyParameter("password", pwd);
		// The invitation code is read directly at send time and may be empty.
		params.addBodyParameter("invertCode", etyaoqingma.getText().toString());
		params.addBodyParameter("code", check);

		new AlertDialogUtil(RegisterActivity.this).show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				new AlertDialogUtil(RegisterActivity.this).hide();
				ToastUtil.show(RegisterActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(RegisterActivity.this).hide();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {
						ToastUtil.show(RegisterActivity.this, message);
						// Success closes the screen; on failure the input stays for another try.
						finish();
					} else {
						ToastUtil.show(RegisterActivity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 检查获取到的输入信息是否正确
	 */
	public boolean checkInput() {
		// Local x shadows the field. The result is true only for a non-empty number, a password of
		// at least 6 characters, a matching repeat and a non-empty code.
		boolean x = false;
		username = etusername.getText().toString();

		if (StringUtils.isEmpty(username)) {
			x = false;
		} else {
			pwd = etpwd.getText().toString();
			if (StringUtils.isEmpty(pwd)) {
				x = false;
			} else {
				// A too-short password shows a dialog, clears both password fields, resets pwd and
				// disables submit; x stays false.
				if (pwd.length() < 6) {

					AlertDialog.Builder builer = new AlertDialog.Builder(this);
					builer.setTitle("提示");
					builer.setMessage("对不起，密码太短，请重新设定！");
					builer.setPositiveButton("确定", null);
					AlertDialog dialog = builer.create();
					dialog.show();
					etpwd.setText(null);
					etpwdagain.setText(null);
					pwd = null;
					btsubmit.setEnabled(false);
				} else {
					pwdagain = etpwdagain.getText().toString();
					if (pwd.equals(pwdagain)) {
						check = etcheck.getText().toString();
						if (StringUtils.isEmpty(check)) {
							AlertDialog.Builder builer = new AlertDialog.Builder(
									this);
							builer.setTitle("提示");
							builer.setMessage("请输入验证码");
							builer.setPositiveButton("确定", null);
							AlertDialog dialog = builer.create();
							dialog.show();
							x = false;
						} else {
							x = true;
						}
					} else {
						// On a mismatch the repeat field and pwdagain are cleared and submit is
						// disabled.
						if (!etpwd.getText().toString()
								.equals(etpwdagain.getText().toString())) {

							AlertDialog.Builder builer = new AlertDialog.Builder(
									this);
							builer.setTitle("提示");
							builer.setMessage("两次密码不一样，请重新输入密码！");
							builer.setPositiveButton("确定", null);
							AlertDialog dialog = builer.create();
							dialog.show();
							etpwdagain.setText(null);
							btsubmit.setEnabled(false);
							pwdagain = null;
							x = false;
						}
					}
				}
			}
		}

		return x;
	}

	// 点击跳转页
	class RegisterBtnOnClick implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {

			// Only btsubmit is given this listener.
			case R.id.btsubmit:
				if (checkInput()) {
					register();
				}

				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer update the button after destruction.
		if (mc != null) {
			mc.cancel();
		}
	}

	static void startactivity(Activity from) {
		Intent intent = new Intent(from, RegisterActivity.class);
		from.startActivity(intent);
	}

	/**
	 * Request code 11 and extra x of 1 let the caller tell this launch apart.
	 */
	static void startactivityForResult(Activity from) {
		Intent intent = new Intent(from, RegisterActivity.class);
		intent.putExtra("x", 1);
		from.startActivityForResult(intent, 11);
	}

	/**
	 * 重写EditTex的监听事件
	 * 
	 */

	class MyOnFocusChangeListener implements android.view.View.OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {
			// 输入框失去焦点时进行校验
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.etusername: // 校验手机号长度
					username = etusername.getText().toString();
					// A number shorter than 11 is cleared; the watcher already prevents longer
					// input.
					if (username.length() < 11) {
						Toast.makeText(getApplicationContext(), "手机号格式错误",
								Toast.LENGTH_SHORT).show();
						etusername.setText(null);
					}

					break;
				case R.id.etpwd: // 判断密码长度
					pwd = etpwd.getText().toString();
					if (pwd.length() < 6) { // 判断密码的长度是否小于6
						// An empty field gets the set-password prompt and any other short input
						// gets the length message; both then clear the field.
						if (etpwd.getText().toString().equals(null)
								|| etpwd.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "请先设置新密码",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"密码太短，请输入长度为6-16位字符的密码",
									Toast.LENGTH_SHORT).show();
						}
						etpwd.setText(null);
					}
					break;
				case R.id.etpwdagain:
					// Compares against the current password text. A mismatch clears the repeat
					// field, and a match stores pwdagain.
					if (!etpwd.getText().toString()
							.equals(etpwdagain.getText().toString())) {
						Toast.makeText(getApplicationContext(), "两次输入的密码不一致",
								Toast.LENGTH_SHORT).show();
						etpwdagain.setText(null);
					} else { // 判断两次输入的密码是一致的

						pwdagain = etpwdagain.getText().toString();
					}
					break;
				}
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the label and re-enables the button so another code can be requested.
			btnGetRegCode.setText("获取验证码");
			btnGetRegCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division shows whole seconds; for example, 24500 ms remaining displays
			// "[24]".
			btnGetRegCode.setText("[" + millisUntilFinished / 1000 + "]");
			btnGetRegCode.setEnabled(false);
			Log.e("CountDown", millisUntilFinished + "");
		}
	}

}
