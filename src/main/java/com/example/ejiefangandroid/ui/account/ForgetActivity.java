/*
 * Password recovery screen that takes a phone number through a registration check, an SMS code
 * request and a password reset. Each step is a POST to a URL from Consts, answered with JSON
 * carrying result and message. onClickFindBtn validates the number and calls checkRegister; a
 * registered number leads to getYanzheng, whose success swaps the number layout for the code
 * layout. onClickChangeBtn then checks the code and matching passwords and calls getNewPass, which
 * finishes the activity on success. The fields phone, check, pwd and pwdagain are filled by the
 * click and focus handlers and read by the request methods, one HttpUtils is created lazily and
 * reused, and a MyCount timer locks the code button while it runs.
 */
package com.example.ejiefangandroid.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.common.StringUtils;
import com.example.ejiefangandroid.navbar.NavBar;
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
 * @function找回密码
 * 
 */
public class ForgetActivity extends Activity {

	private HttpUtils http = null;// 网络传输类
	/**
	 * The one running countdown; every restart cancels it before replacing it, so only one timer
	 * writes the button label.
	 */
	private MyCount mc;
	String email = null;
	String phone = null;
	String check = null;
	String pwd = null;
	String pwdagain = null;
	int userId = 0;
	Button btnGetRegCode;
	EditText etpwd, etPhone, etpwdagain, etCheck;
	NavBar navBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.activity_forget);
		initView();
		// The code button is locked for 30 seconds as soon as the screen opens, counting down in
		// one-second ticks.
		mc = new MyCount(30000, 1000);
		mc.start();
	}

	private void initView() {

		etpwd = (EditText) findViewById(R.id.password_et);
		etpwdagain = (EditText) findViewById(R.id.etpwdagain);
		etPhone = (EditText) findViewById(R.id.phone_et);
		etCheck = (EditText) findViewById(R.id.check_et);

		etpwd.setOnFocusChangeListener(new MyOnFocusChangeListener());
		etpwdagain.setOnFocusChangeListener(new MyOnFocusChangeListener());
		navBar = new NavBar(this);
		navBar.setTitle("找回密码");
		btnGetRegCode = (Button) findViewById(R.id.btreceive);
		btnGetRegCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling first stops the old timer, which would otherwise keep ticking and
				// re-enable the button when its own time ran out.
				mc.cancel();
				mc = new MyCount(60000, 1000);
				mc.start();
				// Requests the code with whatever phone currently holds, without onClickFindBtn's
				// number check or the registration check.
				getYanzheng();
			}
		});
	}

	private void disappear() {
		InputMethodManager imm = (InputMethodManager) ForgetActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the focused view's window token; it runs before the
		// validation toasts in the find and change flows.
		imm.hideSoftInputFromWindow(ForgetActivity.this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}



	public void onClickFindBtn(View view) {
		phone = etPhone.getText().toString();
		if (isMobileNO(phone) == false) {
			disappear();
			// isMobileNO failed, so an empty entry gets the empty-number message and anything else
			// gets the format message.
			if (phone.equals(null) || phone.equals("")) {
				Toast
						.makeText(getApplicationContext(), "手机号不能为空",
								Toast.LENGTH_SHORT).show();
			} else {
				Toast
						.makeText(getApplicationContext(), "手机号格式错误",
								Toast.LENGTH_SHORT).show();
			}
		} else {
			checkRegister();
		}
	}
	private void checkRegister() {

		if (http == null) {
			http = new HttpUtils();
		}
		// The number goes in the query string, encoded by StringUtils.encodeParam, and the POST
		// carries no body.
		String url = Consts.IsRegister_Url + "?mobile="
				+ StringUtils.encodeParam(phone);
		new AlertDialogUtil(ForgetActivity.this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(ForgetActivity.this).hide();
				ToastUtil.show(ForgetActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ForgetActivity.this).hide();
				try {
					// A JSONException from a malformed body or a missing key is only printed; the
					// dialog is already hidden and no message is shown.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					System.err.println(jsonObject);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {
						// info is read as text and parsed again. An IsRegister of 0 stops the flow
						// with the not-registered message, and any other number moves on to
						// requesting the code.
						String info=jsonObject.getString("info");
						JSONObject jo=new JSONObject(info);
						int isre=Integer.valueOf(jo.getString("IsRegister"));
						if(isre==0){
							ToastUtil.show(ForgetActivity.this, "该手机号未注册过，请注册登录");
						}else{
							getYanzheng();
						}
					} else {
						ToastUtil.show(ForgetActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getYanzheng() {

		if (http == null) {
			http = new HttpUtils();
		}
		String url = Consts.Yanam_Url + "?mobile="
				+ StringUtils.encodeParam(phone);
		new AlertDialogUtil(ForgetActivity.this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(ForgetActivity.this).hide();
				ToastUtil.show(ForgetActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ForgetActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {
						// On success the number entry layout is hidden and the code entry layout
						// is shown. The countdown then restarts at 30 seconds, replacing the
						// 60-second one that a button press may have started.
						findViewById(R.id.find_password_layout).setVisibility(
								View.GONE);
						findViewById(R.id.valid_code_layout).setVisibility(
								View.VISIBLE);
						mc.cancel();
						mc = new MyCount(30000, 1000);
						mc.start();
					} else {
						ToastUtil.show(ForgetActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 找回密码
	 */
	private void getNewPass() {

		if (http == null) {
			http = new HttpUtils();
		}
		String url = Consts.FindPass_Url;
		RequestParams params = new RequestParams();
		// Unlike the two earlier requests, these values travel as form body parameters; phone is
		// the value that onClickChangeBtn re-read.
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("newpassword", pwd);
		params.addBodyParameter("code", check);
		new AlertDialogUtil(ForgetActivity.this).show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(ForgetActivity.this).hide();
				ToastUtil.show(ForgetActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ForgetActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {
						ToastUtil.show(ForgetActivity.this, "修改密码成功");
						// Finishing returns to whatever screen started this one, such as
						// LoginActivity through startactivity.
						finish();
					} else {
						ToastUtil.show(ForgetActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void onClickChangeBtn(View view) {
		phone=etPhone.getText().toString();
		check=etCheck.getText().toString();
		// Only an empty code is rejected here. The passwords must match exactly, but their length
		// is checked only by the focus listener.
		if (check.length() > 0) {
			pwd = etpwd.getText().toString();
			pwdagain = etpwdagain.getText().toString();
			if (!pwd.equals(pwdagain)) {
				Toast.makeText(getApplicationContext(), "两次输入的密码不一致",
						Toast.LENGTH_SHORT).show();
			} else {
				getNewPass();
			}
		} else {
			disappear();
			Toast.makeText(getApplicationContext(), "请输入验证码",
					Toast.LENGTH_SHORT).show();
		}
	}
	class MyOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Checks run when a field loses focus; an invalid value is cleared so the user must
			// enter it again.
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.phone_et:
					phone = etPhone.getText().toString();
					if (isMobileNO(phone) == false) {
						Toast.makeText(getApplicationContext(), "手机号格式错误",
								Toast.LENGTH_SHORT).show();
						etPhone.setText(null);
					}
					break;
				case R.id.password_et:
					pwd = etpwd.getText().toString();
					// The valid length is 6 to 16 characters. For example, abc (3) gets the
					// too-short message, an empty field gets the set-a-password message, and a
					// 17-character entry gets the too-long message; all three are then cleared.
					if (pwd.length() < 6) {
						if (!etpwd.getText().toString().equals(null)
								&& !etpwd.getText().toString().equals("")) {
							disappear();
							Toast.makeText(getApplicationContext(),
									"密码太短，请输入长度为6-16位字符的密码", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(), "请先设置新密码",
									Toast.LENGTH_SHORT).show();
						}
						etpwd.setText(null);
					} else if (pwd.length() > 16) { // 如果密码长度超过16则有警告!
						Toast.makeText(getApplicationContext(),
								"密码太长，请输入长度为6-16位字符的密码", Toast.LENGTH_SHORT)
								.show();
						etpwd.setText(null);
					}
					break;
				case R.id.etpwdagain:
					// Compares against the text now in the password field rather than pwd; a match
					// is stored in pwdagain, and a mismatch clears the confirmation.
					if (!(etpwd.getText().toString()).equals(etpwdagain
							.getText().toString())) { // 如果两次密码输入不一致给出错误提示
						Toast.makeText(getApplicationContext(), "两次输入的密码不一致",
								Toast.LENGTH_SHORT).show();
						etpwdagain.setText(null);
					} else {
						pwdagain = etpwdagain.getText().toString();
					}
					break;
				}
			}
		}
	}
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			btnGetRegCode.setText("获取验证码");
			btnGetRegCode.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division, e.g. 29400 ms gives [29]. The button
			// is disabled on every tick, and onFinish restores the label and enables it.
			btnGetRegCode.setText("[" + millisUntilFinished / 1000 + "]");
			btnGetRegCode.setEnabled(false);
			Log.e("CountDown", String.valueOf(millisUntilFinished));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so it stops updating the button once the activity is destroyed.
		mc.cancel();
	}

	/*
	 * 验证电话号码
	 */
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven characters: a 1, one character from the bracketed set, then nine
		// digits. For example 13812345678 matches, while 12812345678 or a ten-digit number does
		// not.
		Pattern p = Pattern
				.compile("^1[3|4|5|7|8][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 静态跳转
	 */
	@SuppressWarnings("static-access")
	static void startactivity(Activity from) {
		// Package-private, so other account screens such as LoginActivity can open this screen
		// from their own activity.
		Intent intent = new Intent(from, ForgetActivity.class);
		from.startActivity(intent);
	}
}
