/*
 * Shows the logged-in user's account, nickname and avatar, and lets the user change the nickname
 * or the avatar. A nickname save calls changeInfo directly. An avatar pick returns through
 * onActivityResult, is copied to a cache file by copyImage and sent by upload, and only then does
 * changeInfo send the returned image name. Both requests share one lazily created HttpUtils. After
 * a successful changeInfo, the screen is redrawn from the merged user.
 */
package com.example.ejiefangandroid.ui.myselfsetting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.common.StringUtils;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.User;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.CircularImage;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.PreferencesService;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面：头像、账号、昵称
 * The nickname and the avatar are saved through PersonChange_Url; each success updates
 * ToolApplication's user and the saved preferences.
 */
public class ChangePersoninfoActivity extends Activity {
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult to
	 * recognise the image picker's answer.
	 */
	private static final int REQUEST_IMAGE = 1;
	NavBar navbar;
	/**
	 * Created by whichever of upload or changeInfo runs first, then reused by both.
	 */
	private HttpUtils http = null;
	private CircularImage headimage;
	private LinearLayout change_headimage;
	private TextView zhanghu;
	private EditText nichengname;
	private Button change_btn;
	/**
	 * Base that showHead prefixes to the stored image name to build the download address.
	 */
	private String imgurl = "http://app.example/UpdateFile/";// 头像图片地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changeinfo);
		init();
	}

	private void init() {
		navbar = new NavBar(this);
		navbar.setTitle("个人信息");
		headimage = (CircularImage) findViewById(R.id.headimage);
		change_headimage = (LinearLayout) findViewById(R.id.change_headimage);
		zhanghu = (TextView) findViewById(R.id.zhanghu);
		nichengname = (EditText) findViewById(R.id.nichengname);
		change_btn = (Button) findViewById(R.id.change_btn);

		// The fields are filled once here; after a save, changeInfo refreshes the nickname and the
		// head image but never the account text.
		User user = ToolApplication.getLoginUser();
		zhanghu.setText(user.getMobile());
		nichengname.setText(user.getName());
		showHead(user.getImage());

		// 选择头像图片
		change_headimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		// 保存昵称
		change_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means a nickname of only spaces counts as empty and is rejected.
				String name = nichengname.getText().toString().trim();
				if (name.equals("")) {
					ToastUtil.show(ChangePersoninfoActivity.this, "请输入昵称");
					return;
				}
				// changeInfo appends this to a URL that already has ?userID=, so it must start
				// with & and the value is encoded so spaces or & in a name stay inside the
				// parameter.
				changeInfo("&name=" + StringUtils.encodeParam(name));
			}
		});
	}

	private void showHead(String image) {
		// A null or empty image name shows the bundled imagehead drawable instead of loading
		// anything.
		if (image != null && !image.equals("")) {
			BitmapUtils utils = new BitmapUtils(this);
			utils.display(headimage, imgurl + image);
		} else {
			headimage.setImageResource(R.drawable.imagehead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick (result not RESULT_OK) or a result without a Uri is ignored with no
		// message.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			// The picked content is copied first because upload sends a File, not a content Uri.
			File file = copyImage(data.getData());
			if (file != null) {
				upload(file);
			} else {
				ToastUtil.show(this, "图片读取失败");
			}
		}
	}

	/** 把选中的图片复制到缓存目录，以便上传 */
	private File copyImage(Uri uri) {
		String type = null;
		try {
			type = getContentResolver().getType(uri);
		} catch (RuntimeException e) {
			// 没有类型时按png保存
		}
		// The MIME type only chooses the extension: image/jpeg gives .jpg; any other type, or
		// none, gives .png.
		String ext = "image/jpeg".equals(type) ? ".jpg" : ".png";
		// The timestamp gives every pick its own cache file; nothing here deletes earlier ones.
		File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ext);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				// openInputStream can return null; the null return makes onActivityResult show the
				// read-failure toast.
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8192-byte chunks until read returns -1 at end of stream.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// Any read or write error returns null, so the caller shows the failure toast; a
			// partly written file stays in the cache.
			return null;
		} finally {
			// Both streams are closed here on every path; a close error is only logged.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 上传头像，成功后保存图片名 */
	private void upload(File file) {
		if (http == null) {
			http = new HttpUtils();
		}
		new AlertDialogUtil(this).show();
		RequestParams params = new RequestParams();
		// The image is sent as a multipart body field named "file".
		params.addBodyParameter("file", file);
		http.send(HttpRequest.HttpMethod.POST, Consts.Uplod_Url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(ChangePersoninfoActivity.this).hide();
				ToastUtil.show(ChangePersoninfoActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ChangePersoninfoActivity.this).hide();
				try {
					// getString throws JSONException when result or message is missing; that is
					// only logged, so the user sees just the dialog close.
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						// info arrives as a JSON string and is parsed a second time; its "name" is
						// the stored image name, and the avatar changes for the user only after
						// this second request, changeInfo, succeeds.
						JSONObject info = new JSONObject(json.getString("info"));
						changeInfo("&image=" + StringUtils.encodeParam(info.getString("name")));
					} else {
						ToastUtil.show(ChangePersoninfoActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 保存用户信息（昵称或头像） */
	private void changeInfo(String param) {
		if (http == null) {
			http = new HttpUtils();
		}
		new AlertDialogUtil(this).show();
		// Everything travels in the query string of a POST with no body, e.g. param "&name=Tom"
		// gives PersonChange_Url?userID=<id>&name=Tom.
		String url = Consts.PersonChange_Url + "?userID=" + ToolApplication.getLoginUser().getId() + param;
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(ChangePersoninfoActivity.this).hide();
				ToastUtil.show(ChangePersoninfoActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ChangePersoninfoActivity.this).hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						JSONObject info = new JSONObject(json.getString("info"));
						User user = ToolApplication.getLoginUser();
						// Each field falls back to the current value, so a field missing from info
						// is kept; e.g. a nickname-only reply leaves the image unchanged.
						user.setImage(info.optString("image", user.getImage()));
						user.setName(info.optString("name", user.getName()));
						user.setBalance(info.optString("balance", user.getBalance()));
						user.setInvertCode(info.optString("invertCode", user.getInvertCode()));
						// The in-memory user and the saved preferences are both updated so they
						// stay the same after this change.
						ToolApplication.setUser(user);
						saveUser(user);
						// The screen is refreshed from the merged user, so it shows what the
						// server returned rather than what was typed.
						nichengname.setText(user.getName());
						showHead(user.getImage());
						ToastUtil.show(ChangePersoninfoActivity.this, "修改成功");
					} else {
						ToastUtil.show(ChangePersoninfoActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 保存用户信息，与登录时保存的一样
	private void saveUser(User user) {
		PreferencesService preferencesService = new PreferencesService(this);
		Map<String, Object> map = new HashMap<String, Object>();
		// textOf turns every null into "", so each key is always written as a string.
		map.put("image", textOf(user.getImage()));
		map.put("name", textOf(user.getName()));
		map.put("id", textOf(user.getId()));
		map.put("invertCode", textOf(user.getInvertCode()));
		map.put("balance", textOf(user.getBalance()));
		map.put("mobile", textOf(user.getMobile()));
		preferencesService.saveUser("user", map);
	}

	private static String textOf(String s) {
		return s == null ? "" : s;
	}

	/*
	 * 静态启动方法
	 * @param from
	 */
	public static void startactivity(Activity from) {
		// No extras are needed; the screen reads everything from ToolApplication's login user.
		Intent intent = new Intent(from, ChangePersoninfoActivity.class);
		from.startActivity(intent);
	}
}
