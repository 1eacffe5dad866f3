/*
 * Lets the user pick one of their saved addresses and hands it back to the screen that opened it.
 * The list is fetched on every onStart with the same request and parsing as the address-management
 * screen, so changes made there through the right nav button show up on return. Tapping a row
 * packs that address into a result Intent and closes the screen. The choice travels through
 * setResult, so a caller must start this screen for a result to receive it; the static
 * startactivity helper uses plain startActivity.
 */
package com.example.ejiefangandroid.ui.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.adapter.ChooseAdAdapter;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressActivity extends Activity{
	/**
	 * Created lazily on the first fetch and shared by every instance of this screen.
	 */
	public static HttpUtils http = null;
	ChooseAdAdapter gladapter;
	private ListView lv_address;
	/**
	 * The tapped row's position is used directly as an index into this list, so the list and the
	 * adapter must hold the same entries in the same order.
	 */
	private ArrayList<AddressglModel> model;
	NavBar navbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chooseaddress);
		inval();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getlistdata();
	}

	private void inval() {
		navbar = new NavBar(this);
		navbar.setTitle("选择收货地址");
		navbar.setRightText("管理");
		navbar.setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens address management; when it closes, onStart fetches the list again.
				Intent intent = new Intent(ChooseAddressActivity.this,AddressGlActivity.class);
				startActivity(intent);
			}
		});
	}

	public void initView() {
		model =new ArrayList<AddressglModel>();
		lv_address = (ListView) findViewById(R.id.lv_address);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The extras use short keys: sheng, shi and qu carry province, city and district,
				// and tel carries the phone. A receiver must read these exact names.
				Intent intent=new Intent();
				intent.putExtra("id", model.get(position).getId());
				intent.putExtra("name", model.get(position).getName());
				intent.putExtra("tel", model.get(position).getPhone());
				intent.putExtra("sheng", model.get(position).getProvince());
				intent.putExtra("shi",model.get(position).getCity());
				intent.putExtra("qu",model.get(position).getDistrict());
				intent.putExtra("detail",model.get(position).getDetailAddress());
				intent.putExtra("longitude", model.get(position).getLongitude());
				intent.putExtra("latitude", model.get(position).getLatitude());
				// The caller's result callback gets RESULT_OK with these extras. Leaving with the
				// back key keeps Android's default canceled result and sends no address.
				ChooseAddressActivity.this.setResult(RESULT_OK, intent);
				finish();
				}
		});
	}
	/**
	 * Posts the user ID to the list URL. On "success" it rebuilds model from the info array and
	 * binds a new ChooseAdAdapter. Otherwise it shows the server's message, or a generic error
	 * resource if the reply can't be parsed.
	 */
	public void getlistdata()
	{
		if(http==null){
			http = new HttpUtils();
		}
		String users = ToolApplication.getLoginUserId();
		String url = Consts.Addresslist_Url+"?userID="+users;
		new AlertDialogUtil(this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				new AlertDialogUtil(ChooseAddressActivity.this).hide();
				ToastUtil.show(ChooseAddressActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ChooseAddressActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result))
					{
						// info is parsed from its text form as an array of address objects, and
						// each object needs every key read below.
						String info= jsonObject.getString("info");
						JSONArray jsonArray = new JSONArray(info); 
						// Emptied only here, when the new entries arrive, so the list shown until then
						// stays the adapter's and two responses in flight don't both add to it.
						model.clear();
					    for (int i = 0; i < jsonArray.length(); i++) { 
					    	JSONObject json=(JSONObject) jsonArray.get(i);
					        AddressglModel addressModel = new AddressglModel();
					        addressModel.setId(json.getString("id"));
					        addressModel.setName(json.getString("name"));
					        addressModel.setPhone(json.getString("phone"));
					        addressModel.setProvince(json.getString("province"));
					        addressModel.setCity(json.getString("city"));
					        addressModel.setDistrict(json.getString("district"));
					        addressModel.setDetailAddress(json.getString("detailAddress"));
					        addressModel.setLongitude(json.getString("longitude"));
					        addressModel.setLatitude(json.getString("latitude"));
					        // An empty isDefault leaves the flag unset; a value such as "0" is
					        // stored as 0.
					        if(json.getString("isDefault")!=null && !json.getString("isDefault").equals(""))
					        {
					        	addressModel.setIsDefault(Integer.valueOf(json.getString("isDefault")));
					        }
					        model.add(addressModel);
					    }
					    gladapter=new ChooseAdAdapter(ChooseAddressActivity.this, model);
					    lv_address.invalidate();
					    lv_address.setAdapter(gladapter);
					    gladapter.notifyDataSetChanged();
					} 
					else 
					{
						Toast.makeText(ChooseAddressActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Null until the first successful binding. After that, this redraws the list
					// with whatever model now holds.
					if (gladapter != null) {
						gladapter.notifyDataSetChanged();
					}
					ToastUtil.show(ChooseAddressActivity.this, R.string.http_request_failure);
				}
			}
		});
	}
	/**
	 * Starts the screen without asking for a result, so the chosen address is not delivered to the
	 * caller.
	 */
	public static void startactivity(Activity from){
		Intent intent = new Intent(from, ChooseAddressActivity.class);
		from.startActivity(intent);
	}
}
