/*
 * Login screen that checks both fields are non-empty and posts the mobile and password to
 * Consts.Login_Url. On a success result it builds a User from the returned info object and sets it
 * on ToolApplication. It also saves the same values through PreferencesService under the key user
 * before the activity finishes. The navigation bar has no back button; its right button opens
 * registration, and the forget-password text opens ForgetActivity.
 */
package com.example.ejiefangandroid.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.User;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.PreferencesService;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function登录界面
 * 
 */
public class LoginActivity extends Activity {
	NavBar navBar;
	private PreferencesService preferencesService;
	private EditText nameEdit, passwordEdit;
	private TextView buttonNavRight, forgetText;
	private Button submitBtn;
	/**
	 * Static, so one HttpUtils created on the first login attempt is shared by every instance of
	 * this screen.
	 */
	public static HttpUtils http = null;
	private String username;
	private String userpassword;
	private User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.activity_login);
		preferencesService = new PreferencesService(LoginActivity.this);
		initview();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the password each time the screen becomes visible, for example when returning
		// from the register or forget-password screens, while the name field keeps its text.
		passwordEdit.setText("");
	}

	private void initview() {
		navBar = new NavBar(this);
		navBar.setTitle("登录");
		// With the left button hidden, NavBar's default back listener cannot be reached here.
		navBar.showLeftButton(false);
		// setRightText also makes the right view visible; its click listener is then set directly
		// below instead of through NavBar.
		navBar.setRightText("注册");
		buttonNavRight = (TextView) findViewById(R.id.buttonNavRight);
		buttonNavRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RegisterActivity.startactivity(LoginActivity.this);
			}
		});
		nameEdit = (EditText) findViewById(R.id.name_edt);
		passwordEdit = (EditText) findViewById(R.id.password_edt);
		forgetText = (TextView) findViewById(R.id.forget_password);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		forgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ForgetActivity.startactivity(LoginActivity.this);
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isnull();
			}
		});

	}

	private void isnull() {
		// The name is checked before the password, so with both fields empty only the user name
		// message appears.
		if (nameEdit.getText().toString() != null
				&& nameEdit.getText().toString().length() > 0) {
			username = nameEdit.getText().toString();
			if (passwordEdit.getText().toString() != null
					&& passwordEdit.getText().toString().length() > 0) {
				userpassword = passwordEdit.getText().toString();
				postDatalist();
			} else {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 传输
	 */
	private void postDatalist() {

		if (http == null) {
			http = new HttpUtils();
		}
		String url = Consts.Login_Url;
		RequestParams params = new RequestParams();
		// The typed user name is sent as the mobile parameter.
		params.addBodyParameter("mobile", username);
		params.addBodyParameter("password", userpassword);
		new AlertDialogUtil(LoginActivity.this).show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(LoginActivity.this).hide();
				ToastUtil.show(LoginActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(LoginActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					System.err.println(jsonObject);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {
						// info is read as text and parsed again. A missing key throws
						// JSONException, which is only printed and leaves the screen open with no
						// message.
						String info = jsonObject.getString("info");
						JSONObject json = new JSONObject(info);
						user = new User();
						user.setId(json.getString("id"));
						user.setImage(json.getString("image"));
						user.setName(json.getString("name"));
						user.setBalance(json.getString("balance"));
						user.setInvertCode(json.getString("invertCode"));
						// The mobile stored is the name the user typed, not a value from the
						// response.
						user.setMobile(username);
						ToolApplication.setUser(user);
						// 保存用户信息
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("image", json.getString("image"));
						map.put("name", json.getString("name"));
						map.put("id", json.getString("id"));
						map.put("invertCode", json.getString("invertCode"));
						map.put("balance", json.getString("balance"));
						map.put("mobile", username);
						preferencesService.saveUser("user", map);
						LoginActivity.this.finish();
					} else {
						ToastUtil.show(LoginActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
