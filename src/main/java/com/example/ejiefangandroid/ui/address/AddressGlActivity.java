/*
 * Shows the logged-in user's saved addresses in a list and offers a nav-bar button to add a new
 * one. The list is fetched again on every onStart, so coming back from the add screen shows the
 * new entry. onCreate must build the nav bar, the empty model list and the list view before
 * onStart's request, because the response callback writes into them. All requests go through one
 * HttpUtils held in a static field.
 */
package com.example.ejiefangandroid.ui.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.adapter.AddressGlAdapter;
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

public class AddressGlActivity extends Activity{
	/**
	 * Created on the first fetch and reused after that; being static, it outlives any single
	 * instance of this screen.
	 */
	public static HttpUtils http = null;
	AddressGlAdapter gladapter;
	private ListView lv_address;
	private ArrayList<AddressglModel> model;
	NavBar navbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addressgl);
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
		navbar.setTitle("地址管理");
		navbar.setRightText("新增");
		navbar.setRightBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the address form in add mode; "xinzeng" under the "kinds" key is the value
				// that form checks before it builds an add request instead of an update.
				Intent intent = new Intent(AddressGlActivity.this,
						Public_Address_Activity.class);
				intent.putExtra("kinds", "xinzeng");
				startActivity(intent);
			}
		});
	}

	public void initView() {
		// Starts empty; each successful response clears and refills this same list before it is
		// handed to a new adapter.
		model =new ArrayList<AddressglModel>();
		lv_address = (ListView) findViewById(R.id.lv_address);
	}
	/**
	 * Posts the user ID to the address-list URL. On a "success" result it turns each entry of the
	 * info array into an AddressglModel and binds the list. Any other result shows the server's
	 * message and leaves the list untouched. A network failure or an unreadable reply shows a
	 * generic string resource.
	 */
	public void getlistdata()
	{
		if(http==null){
			http = new HttpUtils();
		}
		String users = ToolApplication.getLoginUserId();
		String url = Consts.Addresslist_Url+"?userID="+users;
		// Spaces in the user ID are escaped so the query stays intact, e.g. an ID of "a b" is sent
		// as "a%20b".
		url=url.replace(" ", "%20");
		// Both callbacks below hide this loading dialog first, before anything else.
		new AlertDialogUtil(this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				new AlertDialogUtil(AddressGlActivity.this).hide();
				ToastUtil.show(AddressGlActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(AddressGlActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result))
					{
						// info is read as text and parsed again, so it must hold a JSON array of
						// address objects, each with every key read below.
						String info= jsonObject.getString("info");
						JSONArray jsonArray = new JSONArray(info); 
						// The list keeps its entries until a successful response refills it here, so
						// two responses in flight don't both add to it.
						model.clear();
					    // A missing key in any entry throws JSONException, which skips building the
					    // adapter below; the catch shows the entries read so far and a message.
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
					        // isDefault must be present like the other keys. An empty value leaves
					        // the model's default flag unset, while e.g. "1" is stored as 1.
					        if(json.getString("isDefault")!=null && !json.getString("isDefault").equals(""))
					        {
					        	addressModel.setIsDefault(Integer.valueOf(json.getString("isDefault")));
					        }
					        model.add(addressModel);
					    }
					    // A new adapter is built and bound on every refresh instead of reusing the
					    // earlier one.
					    gladapter=new AddressGlAdapter(AddressGlActivity.this, model);
					    lv_address.invalidate();
					    lv_address.setAdapter(gladapter);
					    gladapter.notifyDataSetChanged();
					} 
					else 
					{
						Toast.makeText(AddressGlActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The adapter exists only after an earlier response reached the binding step;
					// on a failed first load it is still null and only the message appears.
					if (gladapter != null) {
						gladapter.notifyDataSetChanged();
					}
					ToastUtil.show(AddressGlActivity.this, R.string.http_request_failure);
				}
			}
		});
	}
	/**
	 * Launcher with no extras; the screen reads the user from ToolApplication itself.
	 */
	public static void startactivity(Activity from){
		Intent intent = new Intent(from, AddressGlActivity.class);
		from.startActivity(intent);
	}
}
