/*
 * Lists the logged-in user's coupons that apply to a price passed in by the caller, split into a
 * usable tab and an unusable tab picked with a radio group. Each tab change calls getData, which
 * empties the shared list and asks the server for the matching entries, and the success callback
 * rebuilds the list and adapter from the JSON reply. The result field remembers the shown tab: it
 * decides whether a tapped coupon can be chosen and whether a late reply is still wanted. Choosing
 * a usable coupon hands its id, type name and discount back to the caller as the activity result
 * and closes the screen.
 */
package com.example.ejiefangandroid.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.adapter.MyYouhuiAdapter;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.MyyouhuiModel;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.DateTimeUtils;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BJYouHuiquanActicity extends Activity {
	private HttpUtils http = null;
	MyYouhuiAdapter adapter;
	private ListView listview;
	/**
	 * One list shared by the adapter and the network callbacks; getData clears it and onSuccess
	 * refills it.
	 */
	private ArrayList<MyyouhuiModel> model = new ArrayList<MyyouhuiModel>();
	private LinearLayout nodata_linear;
	/**
	 * Taken from the "price" extra and sent as priceLimit, so the server filters coupons against
	 * this amount.
	 */
	private String totleprice;
	private RadioGroup group;
	/**
	 * 0 means the usable tab is shown and 1 the unusable one, the same values getData sends as
	 * limitType.
	 */
	private int result = 0;
	NavBar navBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bjyouhui);

		totleprice = getIntent().getStringExtra("price");

		initVar();

		// Loads the usable tab first, which matches result's starting value of 0.
		getData(0);

	}


	private void initVar(){
		navBar = new NavBar(this);
		navBar.setTitle("我的优惠券");
		nodata_linear = (LinearLayout) findViewById(R.id.nodata_linear);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only coupons on the usable tab can be chosen; on the other tab a tap just shows
				// a toast.
				if (result == 0) {
					Intent intent = new Intent();
					// The caller reads these three extras from the returned intent.
					intent.putExtra("id", model.get(position).getId());
					intent.putExtra("typeName", model.get(position).getTypeName());
					intent.putExtra("discountAmount", model.get(position).getDiscountAmount());
					setResult(RESULT_OK, intent);
					BJYouHuiquanActicity.this.finish();
				} else {
					ToastUtil.show(BJYouHuiquanActicity.this, "当前优惠券不可用");
				}
			}
		});
		group = (RadioGroup) findViewById(R.id.order_radio);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// Each tab loads its own status and then records it in result, the value getData's
				// reply handler checks before showing data.
				switch (checkedId) {
				case R.id.keyongyh:
					group.check(R.id.keyongyh);
					getData(0);
					result = 0;
					break;
				case R.id.bukeyongyh:
					group.check(R.id.bukeyongyh);
					getData(1);
					result = 1;
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * The status value becomes the limitType query parameter.
	 */
	private void getData(final int status){
		if (http == null) {
			http = new HttpUtils();
		}
		// The shared list is emptied before each request, and the shown list is told at once, so
		// switching tabs replaces the entries instead of appending to them. The success callback
		// refills this same list.
		model.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Values are joined in without encoding; with price "100" and status 1 the query ends
		// "&priceLimit=100&limitType=1".
		String url = Consts.MyYouhui_Url + "?userID="
				+ ToolApplication.getLoginUser().getId() + "&priceLimit="
				+ totleprice + "&limitType=" + status;

		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						new AlertDialogUtil(BJYouHuiquanActicity.this).hide();
						ToastUtil.show(BJYouHuiquanActicity.this, R.string.http);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new AlertDialogUtil(BJYouHuiquanActicity.this).hide();
						// A reply for a tab that is no longer shown is dropped.
						if (status != result) {
							return;
						}
						try {

							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A missing "result" or "message" key throws JSONException, which the
							// catch below only logs, so the list stays empty.
							String success = jsonObject.getString("result");
							String message = jsonObject.getString("message");
							if ("success".equals(success)) {
								String info = jsonObject.getString("info");
								JSONArray jsonArray = new JSONArray(info);

								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject json = (JSONObject) jsonArray
											.get(i);
									MyyouhuiModel m = new MyyouhuiModel();
									m.setTypeName(json.getString("typeName"));
									m.setId(json.getString("id"));

									// Start and end times are parsed as year-month-day and
									// formatted back the same way for display.
									Date start = DateTimeUtils
											.convertFromStrYMD(json
													.getString("startTime"));
									String str_start = DateTimeUtils
											.getTimeStrYMD(start);

									Date end = DateTimeUtils
											.convertFromStrYMD(json
													.getString("endTime"));
									String str_end = DateTimeUtils
											.getTimeStrYMD(end);

									m.setStartTime(str_start);
									m.setEndTime(str_end);
									String str = json
											.getString("discountAmount");
									// An empty discount leaves the model's default amount unset.
									if (str != null && !str.equals("")) {
										m.setDiscountAmount(Integer
												.valueOf(str));
									}

									model.add(m);
								}
								nodata_linear.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
								// A new adapter is built on each successful reply and bound to the
								// list.
								adapter = new MyYouhuiAdapter(
										BJYouHuiquanActicity.this, model);
								listview.setAdapter(adapter);

								// An empty "info" array shows the no-data view instead of the
								// list.
								if (model.size() == 0) {
									nodata_linear.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								}
							} else {
								// On a server-side failure its message is shown and the list stays
								// as cleared before the request.
								ToastUtil.show(BJYouHuiquanActicity.this,
										message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	/*
	 * 静态启动方法
	 * @param from
	 */
	public static void startactivity(Activity from) {
		// Starts the screen with a plain intent that carries no extras.
		Intent intent = new Intent(from, BJYouHuiquanActicity.class);
		from.startActivity(intent);
	}
}
