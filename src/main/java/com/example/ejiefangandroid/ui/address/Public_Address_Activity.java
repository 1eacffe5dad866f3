/*
 * Edits one delivery address, either a new one or an existing one passed in, and sends it to the
 * server. The "kinds" extra picks the mode: "xiugai" prefills the fields from an AddressglModel
 * extra, and any other value builds an add request. The region comes from a point picked on
 * another screen. Touching the region field opens ChoiceLocationActivity, and a LatLng left in
 * ToolApplication is picked up by onStart, cleared, and reverse-geocoded; the callback then fills
 * the region and detail fields. The right nav button runs submit, which validates the fields,
 * posts an add or update request, and closes the screen on success.
 */
package com.example.ejiefangandroid.ui.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.common.StringUtils;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.AddressglModel;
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

public class Public_Address_Activity extends Activity implements
		GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Shared by every instance of this screen and created on the first submit.
	 */
	public static HttpUtils http = null;
	private EditText name;
	private EditText phone;
	/**
	 * Shows the combined region text. Code fills it, and touching it opens the location picker;
	 * submit never reads this field.
	 */
	private EditText sheng;
	private EditText detail;
	NavBar navbar;
	private String str_name;
	private String str_phone;
	/**
	 * Province, city and district as sent to the server. They are set only from the edited model
	 * or from the reverse geocode, never from typed text.
	 */
	private String str_sheng;
	private String str_shi;
	private String str_qu;
	private String detail_fan;
	/**
	 * The region text shown in the sheng field; submit treats an empty value as no region chosen.
	 */
	private String addressName;
	private ProgressDialog progDialog = null;// 搜索时进度条
	private GeocodeSearch geocoderSearch;
	private String kinds = "xinzeng";
	/**
	 * Set only in edit mode; its ID selects which address the update request changes.
	 */
	AddressglModel model;
	//坐标点
	private LatLng latLng;
	/**
	 * Sent with every request; 0 until an edited model or a picked point supplies them.
	 */
	private double latitude;
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_address);
		progDialog = new ProgressDialog(this);
		// Every caller must pass a "kinds" extra; without it this is null and the equals call
		// below throws.
		kinds = getIntent().getStringExtra("kinds");
		if (kinds.equals("xiugai")) {
			// Edit mode needs the address as a Serializable extra under "arraylist". Its stored
			// coordinates must parse as numbers, e.g. "23.1" becomes 23.1.
			model = (AddressglModel) getIntent().getSerializableExtra(
					"arraylist");
			str_name = model.getName();
			str_phone = model.getPhone();
			str_sheng = model.getProvince();
			str_shi = model.getCity();
			str_qu = model.getDistrict();
			detail_fan = model.getDetailAddress();
			// Joined without separators, e.g. province P, city C and district D show as "PCD".
			addressName = str_sheng + str_shi + str_qu;
			latitude = Double.valueOf(model.getLatitude());
			longitude = Double.valueOf(model.getLongitude());
		}
		inital();
	}

	private void inital() {
		navbar = new NavBar(this);
		navbar.setTitle("新增地址");
		navbar.setRightText("完成");
		/**
		 * 取布局里的物理控件
		 */
		name = (EditText) findViewById(R.id.addname);
		phone = (EditText) findViewById(R.id.addphones);
		sheng = (EditText) findViewById(R.id.addsheng);
		detail = (EditText) findViewById(R.id.adddetail);
		if (kinds.equals("xiugai")) {
			name.setText(str_name);
			phone.setText(str_phone);
			sheng.setText(addressName);
			detail.setText(detail_fan);
		}
		navbar.setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		sheng.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens on finger-down, and returning false lets the field still handle
				// the touch itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intents = new Intent(Public_Address_Activity.this, ChoiceLocationActivity.class);
					startActivity(intents);
				}
				return false;
			}
		});
	}

	/**
	 * Name, phone and the detailed address are read from the fields; addressName comes from edit
	 * mode or the geocode result.
	 */
	private void submit() {
		str_name = name.getText().toString().trim();
		str_phone = phone.getText().toString().trim();
		detail_fan = detail.getText().toString().trim();
		// Checks run in this order and stop at the first gap, so only one prompt shows. Trimming
		// makes input of only spaces count as empty.
		if (str_name.equals("") || str_name == null) {
			ToastUtil.show(Public_Address_Activity.this, "请输入姓名");
		} else if (str_phone.equals("") || str_phone == null) {
			ToastUtil.show(Public_Address_Activity.this, "请输入联系电话");
		} else if (addressName == null || addressName.equals("")) {
			ToastUtil.show(Public_Address_Activity.this, "请选择省市区");
		} else if (detail_fan == null || detail_fan.equals("")) {
			ToastUtil.show(Public_Address_Activity.this, "请输入详细地址");
		} else {
			getlistdata();
		}
	}

	/**
	 * Builds the whole request as a query string. Add mode posts the user ID to the add URL, and
	 * edit mode posts the model's ID to the update URL. Both encode the same text fields with
	 * StringUtils.encodeParam and append the coordinates as plain numbers, e.g. 113.3 stays
	 * "113.3".
	 */
	private void getlistdata() {
		if (http == null) {
			http = new HttpUtils();
		}
		String users = ToolApplication.getLoginUserId();
		String url = "";
		// In add mode, addressName is set only by the geocode callback, and onStart has already
		// copied that point into latitude and longitude. So an add that passes validation always
		// carries coordinates from a picked point.
		if (kinds.equals("xinzeng")) {
			url = Consts.FabuAddress_Url + "?userID=" + users + "&name="
					+ StringUtils.encodeParam(str_name) + "&province=" + StringUtils.encodeParam(str_sheng) + "&city=" + StringUtils.encodeParam(str_shi)
					+ "&district=" + StringUtils.encodeParam(str_qu) + "&detailAddress=" + StringUtils.encodeParam(detail_fan)
					+ "&longitude=" + longitude + "&latitude=" + latitude
					+ "&phone=" + StringUtils.encodeParam(str_phone);
		} else {
			url = Consts.XiugaiAddress_Url + "?id=" + model.getId() + "&name="
					+ StringUtils.encodeParam(str_name) + "&province=" + StringUtils.encodeParam(str_sheng) + "&city=" + StringUtils.encodeParam(str_shi)
					+ "&district=" + StringUtils.encodeParam(str_qu) + "&detailAddress=" + StringUtils.encodeParam(detail_fan)
					+ "&longitude=" + longitude + "&latitude=" + latitude
					+ "&phone=" + StringUtils.encodeParam(str_phone);
		}
		new AlertDialogUtil(this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				new AlertDialogUtil(Public_Address_Activity.this).hide();
				ToastUtil.show(Public_Address_Activity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(Public_Address_Activity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					// On success the screen closes, and a list screen beneath it refetches in its
					// onStart. Any other result keeps the form open and shows the server's
					// message.
					if ("success".equals(result)) {
						Toast.makeText(Public_Address_Activity.this, message,
								Toast.LENGTH_LONG).show();
						Public_Address_Activity.this.finish();
					} else {
						Toast.makeText(Public_Address_Activity.this, message,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(Public_Address_Activity.this, R.string.http_request_failure);
				}
			}
		});
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// With a province, all three parts are taken. Without one, only the city is used,
				// str_sheng becomes empty and str_qu keeps whatever it held before.
				if (result.getRegeocodeAddress().getProvince() != null) {
					addressName = result.getRegeocodeAddress().getProvince()
							+ result.getRegeocodeAddress().getCity()
							+ result.getRegeocodeAddress().getDistrict();
					str_sheng = result.getRegeocodeAddress().getProvince();
					str_shi = result.getRegeocodeAddress().getCity();
					str_qu = result.getRegeocodeAddress().getDistrict();
				} else {
					addressName = result.getRegeocodeAddress().getCity();
					str_sheng = "";
					str_shi = result.getRegeocodeAddress().getCity();
				}
				// A missing township or neighborhood counts as empty, so no "null" text reaches the
				// detail field; both missing give "", which the check below clears.
				detail_fan = (result.getRegeocodeAddress().getTownship() == null ? "" : result.getRegeocodeAddress().getTownship())
						+ (result.getRegeocodeAddress().getNeighborhood() == null ? "" : result.getRegeocodeAddress().getNeighborhood());
				sheng.setText(addressName);
				// Gaps are filled from the level above. An empty or "null" city takes the
				// province, then an empty district takes the city; e.g. a province P with city ""
				// and district "" sends P in all three.
				if (str_shi == null || str_shi.equals("null")
						|| str_shi.equals("")) {
					str_shi = str_sheng;
				}
				if (str_qu == null || str_qu.equals("null")
						|| str_qu.equals("")) {
					str_qu = str_shi;
				}
				// Both branches replace the field's content, so detail text typed before picking a
				// point is overwritten.
				if (detail_fan.equals("null") || detail_fan == null
						|| detail_fan.equals("")) {
					detail.setText("");
				} else {
					detail.setText(detail_fan);
				}
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 显示进度条对话框
	 */
	public void showDialog() {
		// Cancelable, so the back key can dismiss the spinner; the search itself keeps running.
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	public void dismissDialog() {
		// Called at the start of every geocode callback, whether or not the dialog is showing.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The point left by the location picker; each stored point is consumed at most once.
		latLng=ToolApplication.getLatLng();
		if(!"".equals(latLng) && latLng!=null && !"null".equals(latLng)){
			latitude=ToolApplication.getLatLng().latitude;
			longitude=ToolApplication.getLatLng().longitude;
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
			// Looks up the address around the picked point within a radius of 200, in AMap
			// coordinates; the answer arrives in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200,
					GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
			// Clearing the shared point stops a later onStart, such as one after returning from
			// another screen, from searching again and overwriting the fields.
			ToolApplication.setLatLng(null);
		}
	}
}
