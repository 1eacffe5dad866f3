/*
 * Runs a laundry order form. It loads the user's default address and the clothes category list
 * from the server. It then lets the user pick pickup and return day/time slots from a bottom
 * two-wheel dialog, posts the order, and opens FukuanStypeActivity with the returned order id. The
 * order rows live in model, which BespokeAdapter shows. The address strings come either from
 * getlistdata or from ChooseAddressActivity through onActivityResult. chooseData carries the
 * confirmed pickup day's wheel index into the return-day wheel, so a pickup time must be set
 * before a return time can be chosen.
 */
package com.example.ejiefangandroid.ui.measure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.common.StringUtils;
import com.example.ejiefangandroid.adapter.ArrayWheelAdapter;
import com.example.ejiefangandroid.adapter.BespokeAdapter;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.BesModel;
import com.example.ejiefangandroid.model.ClothesKindsModel;
import com.example.ejiefangandroid.ui.account.LoginActivity;
import com.example.ejiefangandroid.ui.address.ChooseAddressActivity;
import com.example.ejiefangandroid.ui.money.FukuanStypeActivity;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.OnWheelScrollListener;
import com.example.ejiefangandroid.util.ToastUtil;
import com.example.ejiefangandroid.util.WheelView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制洗衣
 */
public class BespokeActivity extends FragmentActivity {
	/**
	 * Hold "yyyy-MM-dd slot" text written by the wheel dialog's done button; submit requires both
	 * to be non-empty.
	 */
	private EditText startdate, enddata;
	private HttpUtils http = null;
	/**
	 * Address parts sent with the order; name_str and phone_str being non-empty is what submit
	 * checks for an address.
	 */
	private String city_selected, detail_str, province_selected, qu_str, sheng_str, name_str;
	private WheelView wv_two_wheels, wv2_two_wheels;
	private TextView name, phone, besaddress, tishi_txt,addadapter;
	private RelativeLayout relative;
	private AlertDialog dlg;
	/**
	 * True while the day wheel scrolls, so the slot wheel's listener does not read a slot against
	 * the day whose adapter is being replaced.
	 */
	private boolean is_wv_two_wheels_scrolling;
	/**
	 * Screen density in dpi, used to scale wheel text as 16 * density / 160; at 480 dpi that is
	 * 48.
	 */
	public int density;
	private LinearLayout address_linear;
	private String shi_str, phone_str, user, longitude, latitude;
	/**
	 * Order rows, each a category with unit price, count and total; new rows are inserted at index
	 * 0, and the same list is handed to BespokeAdapter so notifyDataSetChanged shows additions.
	 */
	private ArrayList<BesModel> model = new ArrayList<BesModel>();
	ArrayList<ClothesKindsModel> allmodel = new ArrayList<ClothesKindsModel>();
	/**
	 * Category id preselected from UseHomeActivity; 0 means start with a blank row.
	 */
	private int type = 0;
	public TextView sumvalue;
	private ListView listview;
	private TextView bessubmit;
	BespokeAdapter besadapter;
	/**
	 * Slot labels for one day, overwritten per day while the dialog's lists are built.
	 */
	private String[] chooseTime = new String[] { "9:00-11:00", "11:00-13:00",
			"13:00-15:00", "15:00-17:00", "17:00-19:00", "19:00-21:00", };
	ArrayList<ClothesKindsModel> patientmodel = new ArrayList<ClothesKindsModel>();
	ArrayList<ClothesKindsModel> childmodel = new ArrayList<ClothesKindsModel>();
	/**
	 * Maps a day string to its slot labels; the slot wheel's adapter is read from here whenever
	 * the day wheel changes.
	 */
	private HashMap<String, String[]> provice2city = new HashMap<String, String[]>();
	/**
	 * Maps day+slot text to {day index, slot index}; entries are added on every dialog build and
	 * never cleared, repeated keys being overwritten.
	 */
	private HashMap<String, Integer[]> proviceCity2index = new HashMap<String, Integer[]>();
	/**
	 * chooseData is the pickup wheel index of the confirmed pickup day; the return wheel starts
	 * three entries after it.
	 */
	private int chooseData = 0, choosetime = 0;
	/**
	 * Pickup and return strings sent as takeTime and sendTime.
	 */
	private String changedata, changedata2;
	/**
	 * Hour of day taken once in onCreate; it decides which of today's slots remain and, from 19
	 * on, that today is left out.
	 */
	private int hour=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bespoke);
		// Read before inval so that addData, run when the categories arrive, can preselect a row.
		type=UseHomeActivity.type;
		hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Views are bound before the two requests start, because their callbacks write into those
		// views and into model.
		inval();
		inites();
		getlistdata();
		getkindsdata();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshed whenever the screen becomes visible again, so after returning from
		// LoginActivity the address row opens the address picker.
		user = ToolApplication.getLoginUserId();
	}

	private void inval() {
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		besaddress = (TextView) findViewById(R.id.besaddress);
		tishi_txt = (TextView) findViewById(R.id.tishi_txt);
		sumvalue = (TextView) findViewById(R.id.sumvalue);
		bessubmit = (TextView) findViewById(R.id.bessubmit);
		address_linear = (LinearLayout) findViewById(R.id.address_linear);
		addadapter=(TextView) findViewById(R.id.addadapter);
		listview = (ListView)findViewById(R.id.listview);
		// Inserts a blank row at the top of the list.
		addadapter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The rows' adapter exists once the clothes kinds have arrived.
				if (besadapter == null) {
					return;
				}
				addDatanew();
				besadapter.notifyDataSetChanged();
				listview.invalidate();
			}
		});
		relative = (RelativeLayout) findViewById(R.id.relative);
		// A logged-in user goes to the address picker with request code 100, handled in
		// onActivityResult; otherwise the login screen opens.
		relative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null && !user.equals("")) {
					Intent intent = new Intent(BespokeActivity.this,
							ChooseAddressActivity.class);
					startActivityForResult(intent, 100);
				} else {
					Intent intent = new Intent(BespokeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});
		// Checks run in this order: address name, phone, pickup time, return time, then every
		// row's category; the first failure shows a toast and nothing is sent.
		bessubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (name_str == null || name_str.equals("")) {
					ToastUtil.show(BespokeActivity.this, "请选择地址");
				} else if (phone_str == null || phone_str.equals("")) {
					ToastUtil.show(BespokeActivity.this, "请选择地址");
				} else if (startdate.getText().toString().trim() == null
						|| startdate.getText().toString().trim().equals("")) {
					ToastUtil.show(BespokeActivity.this, "请选择上门取衣时间");
				} else if (enddata.getText().toString().trim() == null
						|| enddata.getText().toString().trim().equals("")) {
					ToastUtil.show(BespokeActivity.this, "请选择送完送回时间");
				} else {
					// Any row without a category blocks the order, including blank rows added with
					// the add button.
					for (int i = 0; i < model.size(); i++) {
						if (model.get(i).getCategory() == ""
								|| model.get(i).getCategory().equals("")) {
							ToastUtil.show(BespokeActivity.this, "请选择要洗的衣服种类");
							return;
						}
					}

					// Totals under 10 show a notice about a 10 yuan delivery fee; the button set
					// as negative ("好的") sends the order and the other only closes the dialog.
					if (Double.valueOf(sumvalue.getText().toString().trim()) < 10) {
						new AlertDialog.Builder(BespokeActivity.this)
								.setTitle("提示")
								.setMessage(
										"您的订单不足10元，将收取10元运费。运费将由上门收取衣物人员收取")
								.setNegativeButton("好的",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												getsenddata();
											}
										})
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();

											}

										}).show();
						// Stops here so that, for small totals, the order is sent only from the
						// dialog.
						return;
					}
					getsenddata();
				}

			}
		});
	}
     
	/**
	 * Adds a blank row with zero price, count and total at the top.
	 */
	private void addDatanew(){
		BesModel m = new BesModel();

		m.setCategory("");
		m.setCategoryId("");
		m.setDanjia("0");
		m.setProductCount("0");
		m.setZongjia("0");
		model.add(0, m);
	}
	/**
	 * Builds one starting row from the categories. With type 0 every pass resets it to blank and
	 * sets the sum to "0". Otherwise only the category whose id equals type fills it, with count 1
	 * and total equal to the price. For example, type 5 with category 5 at 12.0 gives count "1",
	 * total "12.0" and sum "12.0". With no match, or no categories, the row keeps BesModel's
	 * defaults.
	 */
	private void addData() {
		BesModel m = new BesModel();
		for (int i = 0; i < allmodel.size(); i++) {

				if(type==0){
					m.setCategory("");
					m.setCategoryId("");
					m.setDanjia("0");
					m.setProductCount("0");
					m.setZongjia("0");

					sumvalue.setText("0");
				}else if(type == allmodel.get(i).getId()){
					m.setCategory(allmodel.get(i).getName());
					m.setCategoryId(allmodel.get(i).getId() + "");
					m.setDanjia(allmodel.get(i).getPrice() + "");
					m.setProductCount("1");
					m.setZongjia(allmodel.get(i).getPrice() + "");
					sumvalue.setText(allmodel.get(i).getPrice() + "");
				}


		}
		model.add(0, m);
		// Cleared so that opening this screen again starts from a blank row unless the home screen
		// sets a new type.
		UseHomeActivity.type=0;
	}
	/**
	 * The pickup field always opens the dialog in mode 0; the return field opens mode 1 only after
	 * a pickup time exists.
	 */
	private void inites() {
		startdate = (EditText) findViewById(R.id.besreceive);
		enddata = (EditText) findViewById(R.id.bessend);
		startdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showTwoWheelsDialog(0);
				// Recorded after the dialog is built; showTwoWheelsDialog does not read it.
				choosetime = 0;

			}
		});
		enddata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (startdate.getText().toString().equals("")
						|| startdate.getText().toString() == null) {
					ToastUtil.show(BespokeActivity.this, "请先选择取衣时间");
				} else {
					showTwoWheelsDialog(1);
					choosetime = 1;
				}

			}
		});
	}

	// 时间转换
	@SuppressLint("SimpleDateFormat")
	private String[] datafanwei() {
		// Seven consecutive dates starting today; adding by Calendar.DATE rolls over month and
		// year ends, e.g. a start on 12-30 gives 12-30, 12-31, then 01-01 of the next year.
		Calendar c = Calendar.getInstance();
		String[] months = new String[7];
		for (int i = 0; i < 7; i++) {
			months[i] = new SimpleDateFormat("yyyy-MM-dd").format(new Date(c
					.getTimeInMillis()));
			c.add(Calendar.DATE, 1);
		}
		return months;
	}
	/**
	 * Like datafanwei but returns length dates starting today, so index k is today plus k days.
	 */
	@SuppressLint("SimpleDateFormat")
	private String[] datafanweiend(int length) {
		Calendar c = Calendar.getInstance();
		String[] months = new String[length];
		for (int i = 0; i < length; i++) {
			months[i] = new SimpleDateFormat("yyyy-MM-dd").format(new Date(c
					.getTimeInMillis()));
			c.add(Calendar.DATE, 1);
		}
		return months;
	}
	// 初始化Dialog
	private void initDialog(int layout_id) {
		// Builds a full-width dialog anchored to the bottom. It is shown before its window content
		// is set, so the given layout replaces what AlertDialog installs when it is created.
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		density = dm.densityDpi;

		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		window.setContentView(layout_id);
		window.setWindowAnimations(R.style.mydialogstyle);

		dlg.setCanceledOnTouchOutside(true);
	}

	/**
	 * Day labels of the open dialog, indexed by the day wheel's position.
	 */
	private String[] provice_array;

	protected WindowManager mWindowManager;

	/**
	 * Mode 0 fills the pickup wheels and mode 1 the return wheels. It builds the day list and each
	 * day's slot list, opens the dialog, and keeps province_selected and city_selected following
	 * the wheels until done writes them into the field.
	 */
	private void showTwoWheelsDialog(final int position) {

		ArrayList<String> p_list = new ArrayList<String>();
		if (position == 0) {
			String[] data = datafanwei();
			for (int i = 0; i < data.length; i++) {
				// From 19:00 on, index 0 (today) is skipped, so the pickup days are data[1..6],
				// starting tomorrow.
				if(hour>=19&&i==0){
					i++;
				}
				String province = data[i];
				p_list.add(province);
				ArrayList<String> c_list = new ArrayList<String>();
				// Only today's list drops passed slots; at hour 10 it starts at 11:00-13:00, and
				// at hour 18 only 19:00-21:00 remains.
				if (i == 0) {
					if (hour < 9) {
						chooseTime = new String[] { "9:00-11:00",
								"11:00-13:00", "13:00-15:00", "15:00-17:00",
								"17:00-19:00", "19:00-21:00", };
					} else if (hour >= 9 && hour < 11) {
						chooseTime = new String[] { "11:00-13:00",
								"13:00-15:00", "15:00-17:00", "17:00-19:00",
								"19:00-21:00", };
					} else if (hour >= 11 && hour < 13) {
						chooseTime = new String[] { "13:00-15:00",
								"15:00-17:00", "17:00-19:00", "19:00-21:00", };
					} else if (hour >= 13 && hour < 15) {
						chooseTime = new String[] { "15:00-17:00",
								"17:00-19:00", "19:00-21:00", };
					} else if (hour >= 15 && hour < 17) {
						chooseTime = new String[] { "17:00-19:00",
								"19:00-21:00", };
					} else if (hour >= 17 && hour < 19) {
						chooseTime = new String[] { "19:00-21:00", };
					} else if (hour >= 19) {
						chooseTime = new String[] { "9:00-11:00",
								"11:00-13:00", "13:00-15:00", "15:00-17:00",
								"17:00-19:00", "19:00-21:00", };
					}
				} else {
					chooseTime = new String[] { "9:00-11:00", "11:00-13:00",
							"13:00-15:00", "15:00-17:00", "17:00-19:00",
							"19:00-21:00", };
				}

				// Each slot's position is recorded under the day text joined with the slot text.
				for (int j = 0; j < chooseTime.length; j++) {
					String city = chooseTime[j];
					c_list.add(city);
					Integer[] index = new Integer[] { i, j };
					proviceCity2index.put(province + city, index);
				}
				provice2city.put(province,
						c_list.toArray(new String[c_list.size()]));
			}
		} else {
			String[] data;
			
			datafanweiend(chooseData+10);
			// Dates run from today, and the loop starts at chooseData+3, so the first return day
			// is three wheel entries after the pickup day. At hour 10 with pickup today
			// (chooseData 0), there are 10 dates and days today+3 to today+9 are offered. After
			// 19:00 the pickup wheel starts tomorrow, so one extra date is built and the start
			// moves up by one; with chooseData 0 that gives today+4 to today+10.
			if(hour>=19){
				data=datafanweiend(chooseData+11);
			}else{
				data=datafanweiend(chooseData+10);
			}
			
			for (int i = chooseData+3; i < data.length; i++) {
				if(hour>=19&&i==chooseData+3){
					i++;
				}
				String province = data[i];
				p_list.add(province);
				ArrayList<String> c_list = new ArrayList<String>();

				// Every return day offers all six slots.
				chooseTime = new String[] { "9:00-11:00", "11:00-13:00",
						"13:00-15:00", "15:00-17:00", "17:00-19:00",
						"19:00-21:00", };

				for (int j = 0; j < chooseTime.length; j++) {
					String city = chooseTime[j];
					c_list.add(city);
					Integer[] index = new Integer[] { i, j };
					proviceCity2index.put(province + city, index);
				}
				provice2city.put(province,
						c_list.toArray(new String[c_list.size()]));
			}
		}

		provice_array = p_list.toArray(new String[p_list.size()]);

		if (provice_array != null) {
			initDialog(R.layout.dialog_time_wheels_user_settings);
			Window window = dlg.getWindow();
			wv_two_wheels = (WheelView) window.findViewById(R.id.wheelview);
			// Text scaled from a 16 px base at default density.
			wv_two_wheels.setTextSize(16 * density / DisplayMetrics.DENSITY_DEFAULT);// 设置大小
			wv_two_wheels.setVisibleItems(5);// 设置一次显示多少个值
			wv_two_wheels.setAdapter(new ArrayWheelAdapter<String>(
					provice_array));
			// When the day wheel stops, the slot wheel gets that day's slots and is reset to the
			// first, and both selections follow.
			wv_two_wheels
					.addScrollingListener(new OnWheelScrollListener() {

						@Override
						public void onScrollingStarted(WheelView wheel) {
							is_wv_two_wheels_scrolling = true;
						}

						@Override
						public void onScrollingFinished(WheelView wheel) {
							if (wv2_two_wheels != null) {
								wv2_two_wheels
										.setAdapter(new ArrayWheelAdapter<String>(
												provice2city
														.get(provice_array[wv_two_wheels
																.getCurrentItem()])));
								wv2_two_wheels.setCurrentItem(0);
								city_selected = provice2city
										.get(provice_array[wv_two_wheels
												.getCurrentItem()])[0];

							}

							province_selected = provice_array[wheel
									.getCurrentItem()];
							is_wv_two_wheels_scrolling = false;
						}
					});

			wv2_two_wheels = (WheelView) window.findViewById(R.id.wheelview2);
			wv2_two_wheels.setTextSize(16 * density / DisplayMetrics.DENSITY_DEFAULT);// 设置大小
			wv2_two_wheels.setVisibleItems(5);// 设置一次显示多少个值
			// Both wheels start at their first entries, so confirming without scrolling picks the
			// first day and first slot.
			wv_two_wheels.setCurrentItem(0);
			wv2_two_wheels
					.setAdapter(new ArrayWheelAdapter<String>(provice2city
							.get(provice_array[wv_two_wheels.getCurrentItem()])));
			wv2_two_wheels.setCurrentItem(0);
			province_selected = provice_array[wv_two_wheels.getCurrentItem()];
			// In return mode the pickup text is set, so chooseData keeps the index saved when the
			// pickup was confirmed.
			if (startdate.getText() == null || startdate.getText().toString().equals("")) {
				chooseData = wv_two_wheels.getCurrentItem();
			}
			city_selected = provice2city
					.get(provice_array[wv_two_wheels.getCurrentItem()])[wv2_two_wheels
					.getCurrentItem()];

			wv2_two_wheels
					.addScrollingListener(new OnWheelScrollListener() {

						@Override
						public void onScrollingStarted(WheelView wheel) {
						}

						@Override
						public void onScrollingFinished(WheelView wheel) {

							// While the day wheel is scrolling, its own finish handler sets
							// city_selected instead.
							if (!is_wv_two_wheels_scrolling) {
								city_selected = provice2city
										.get(provice_array[wv_two_wheels
												.getCurrentItem()])[wheel
										.getCurrentItem()];
							}
						}
					});

			View tv_done = window.findViewById(R.id.tv_done);
			// Writes "day slot" into the field. Confirming a pickup clears the return field,
			// because the return days depend on the pickup index.
			tv_done.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dlg.dismiss();
					if (position == 0) {
						// The return days start from the pickup day confirmed here.
						chooseData = wv_two_wheels.getCurrentItem();
						startdate.setText(province_selected + " "
								+ city_selected);
						changedata = startdate.getText().toString().trim();
						enddata.setText("");
					} else if (position == 1) {
						enddata.setText(province_selected + " "
								+ city_selected);
						changedata2 = enddata.getText().toString().trim();
					}

				}
			});

			View tv_dismiss = window.findViewById(R.id.tv_dismiss);
			// Closes without touching the fields or chooseData.
			tv_dismiss.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}

	}

	/**
	 * Fetches the user's default address (isDefault=1). An empty list hides the address block and
	 * shows the hint. Otherwise the first entry fills the labels and the strings sent with the
	 * order. A non-success result toasts the server message, and a JSONException is printed,
	 * leaving fields unchanged.
	 */
	private void getlistdata() {
		if (http == null) {
			http = new HttpUtils();
		}
		String users = ToolApplication.getLoginUserId();

		String url = Consts.Addresslist_Url + "?userID=" + users + "&isDefault="
				+ 1;

		new AlertDialogUtil(BespokeActivity.this).show();
		http.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				new AlertDialogUtil(BespokeActivity.this).hide();
				ToastUtil.show(BespokeActivity.this, R.string.http);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(BespokeActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);

					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {

						String info = jsonObject.getString("info");
						JSONArray jsonArray = null;
						jsonArray = new JSONArray(info);

						JSONObject json;
						if (jsonArray.length() < 1) {
							address_linear.setVisibility(View.GONE);
							tishi_txt.setVisibility(View.VISIBLE);
						} else {
							json = (JSONObject) jsonArray.get(0);
							address_linear.setVisibility(View.VISIBLE);
							tishi_txt.setVisibility(View.GONE);
							longitude = json.getString("longitude");
							latitude = json.getString("latitude");
							name_str = json.getString("name");
							phone_str = json.getString("phone");
							sheng_str = json.getString("province");
							shi_str = json.getString("city");
							qu_str = json.getString("district");
							detail_str = json.getString("detailAddress");

							name.setText(name_str);
							phone.setText(phone_str);
							besaddress.setText(sheng_str + shi_str + qu_str
									+ detail_str);
						}

					} else {
						Toast.makeText(BespokeActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches all clothes categories. It parses id, parentid and price from their string form,
	 * then creates the first row with addData and attaches the adapter. besadapter becomes
	 * non-null only here, which is what enables the add button.
	 */
	private void getkindsdata() {
		if (http == null) {
			http = new HttpUtils();
		}
		
		String url = Consts.Fenlei_Url;

		new AlertDialogUtil(BespokeActivity.this).show();
		http.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				new AlertDialogUtil(BespokeActivity.this).hide();
				ToastUtil.show(BespokeActivity.this, R.string.http);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(BespokeActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);

					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {

						String info = jsonObject.getString("info");
						JSONArray jsonArray = null;
						jsonArray = new JSONArray(info);

						JSONObject json;
						for (int i = 0; i < jsonArray.length(); i++) {
							json = (JSONObject) jsonArray.get(i);
							ClothesKindsModel m = new ClothesKindsModel();
							m.setId(Integer.valueOf(json.getString("id")));
							m.setName(json.getString("name"));
							m.setParentid(Integer.valueOf(json
									.getString("parentid")));
							m.setPrice(Double.valueOf(json.getString("price")));
							allmodel.add(m);
						}
						addData();
						// Read after addData, so the adapter starts from 0 or from the preselected
						// category's price.
						String str = sumvalue.getText().toString();
						besadapter = new BespokeAdapter(
								BespokeActivity.this, model, allmodel,Double.valueOf(str));
						listview.setAdapter(besadapter);
					} else {
						Toast.makeText(BespokeActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}



	/**
	 * Sends the order. Category ids and counts are joined with commas in list order, newest row
	 * first; rows (3, "2") and (7, "1") give categoryId "3,7" and productCount "2,1".
	 */
	private void getsenddata() {
		if (http == null) {
			http = new HttpUtils();
		}
		String str_id = "";
		String str_shuliang = "";
		for (int i = 0; i < model.size(); i++) {
			if (i == 0) {
				str_id = model.get(i).getCategoryId() + "";
				str_shuliang = model.get(i).getProductCount();
			} else {
				str_id += "," + model.get(i).getCategoryId();
				str_shuliang += "," + model.get(i).getProductCount();
			}
		}
		String users = ToolApplication.getLoginUserId();

		// Only the address texts go through StringUtils.encodeParam; times, ids, coordinates and
		// total are appended as they are.
		String url = Consts.ChanshengOrderList_Url + "?userID=" + users
				+ "&name=" + StringUtils.encodeParam(name_str) + "&province=" + StringUtils.encodeParam(sheng_str) + "&city="
				+ StringUtils.encodeParam(shi_str) + "&district=" + StringUtils.encodeParam(qu_str) + "&detailAddress="
				+ StringUtils.encodeParam(detail_str) + "&longitude=" + longitude + "&latitude="
				+ latitude + "&phone=" + StringUtils.encodeParam(phone_str) + "&takeTime=" + changedata
				+ "&sendTime=" + changedata2 + "&categoryId=" + str_id
				+ "&productCount=" + str_shuliang + "&totalPrice="
				+ sumvalue.getText();
		// The spaces come from the "day slot" separator in takeTime and sendTime.
		url = url.replace(" ", "%20");
		Log.i("1111111111111", url);
		new AlertDialogUtil(BespokeActivity.this).show();
		http.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				new AlertDialogUtil(BespokeActivity.this).hide();
				ToastUtil.show(BespokeActivity.this, R.string.http);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(BespokeActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);

					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					// On success the order id from info is passed with the total text to the
					// payment-type screen; this screen stays open behind it.
					if ("success".equals(result)) {
						String id="";
						String info = jsonObject.getString("info");
						JSONObject jsonObjects = null;
						jsonObjects = new JSONObject(info);
						id=jsonObjects.getString("id");
						Toast.makeText(BespokeActivity.this, message,
								Toast.LENGTH_LONG).show();

						Intent intent = new Intent(BespokeActivity.this,
								FukuanStypeActivity.class);
						intent.putExtra("sumvalue", sumvalue.getText());
						intent.putExtra("id", id);
						startActivity(intent);

					} else {
						Toast.makeText(BespokeActivity.this, message,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 100 with RESULT_OK is handled. It copies the chosen address from the extras
		// "name", "tel", "sheng", "shi", "qu", "detail", "longitude" and "latitude" into the
		// labels and the order strings. A cancel leaves the previous address in place.
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				address_linear.setVisibility(View.VISIBLE);
				tishi_txt.setVisibility(View.GONE);
				name.setText(data.getStringExtra("name"));
				phone.setText(data.getStringExtra("tel"));
				longitude = data.getStringExtra("longitude");
				latitude = data.getStringExtra("latitude");
				besaddress
						.setText(data.getStringExtra("sheng")
								+ data.getStringExtra("shi")
								+ data.getStringExtra("qu")
								+ data.getStringExtra("detail"));
				name_str = data.getStringExtra("name");
				phone_str = data.getStringExtra("tel");
				sheng_str = data.getStringExtra("sheng");
				shi_str = data.getStringExtra("shi");
				qu_str = data.getStringExtra("qu");
				detail_str = data.getStringExtra("detail");
			}
			break;

		default:
			break;
		}
	}
}
