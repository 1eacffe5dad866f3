/*
 * Shows the logged-in user's orders in a pull-to-refresh list that loads more pages as the user
 * scrolls, filtered by a radio group. listitem, run from onStart, builds the dialog, the adapter
 * and two task items on a new thread. item1 reloads page 1 and replaces the list; item2 fetches
 * the next page and appends it. In each item, get fills the shared model buffer through
 * getListValue, and update moves model into allmodel, which backs the adapter. The radio handler
 * uses dialog, mAbTaskQueue and item1, so it depends on listitem having run first; kinds and
 * pagenumlook are shared by all of these steps.
 */
package com.example.ejiefangandroid.ui.orderform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.adapter.OrderAdapter;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.OrderFormModel;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.example.ejiefangandroid.util.WebUtitle;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFormActivity extends Activity {
	private RadioGroup group;
	private HttpUtils http = null;
	/**
	 * model buffers one fetched page; allmodel is the list the adapter shows.
	 */
	private ArrayList<OrderFormModel> model = null;
	private ArrayList<OrderFormModel> allmodel = null;
	private ProgressDialog dialog;
	private LinearLayout nodata_linear;
	private AbPullListView listView;
	OrderAdapter adapter;
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	/**
	 * item1 resets this to 1; item2 raises it by one before each request.
	 */
	private int pagenumlook = 1;
	/**
	 * Values 1 to 4 are sent as orderState; 5 leaves the filter out and lists every order.
	 */
	private int kinds = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderform);
		inites();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so each return to this screen rebuilds the dialog, adapter and
		// tasks and reloads page 1.
		listitem();
	}

	private void inites() {
		nodata_linear = (LinearLayout) findViewById(R.id.nodata_linear);
		group = (RadioGroup) findViewById(R.id.order_radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 判断选中项
				switch (checkedId) {
				case R.id.unpayment:
					kinds = 1;
					dialog.show();
					group.check(R.id.unpayment);
					// Every tab reruns item1, so switching filters restarts at page 1 and replaces
					// the whole list.
					mAbTaskQueue.execute(item1);
					break;
				case R.id.paymented:
					kinds = 2;
					dialog.show();
					group.check(R.id.paymented);
					mAbTaskQueue.execute(item1);
					break;
				case R.id.paymentsend:
					kinds = 3;
					dialog.show();
					group.check(R.id.paymentsend);
					mAbTaskQueue.execute(item1);
					break;
				case R.id.successmit:
					kinds = 4;
					dialog.show();
					group.check(R.id.successmit);
					mAbTaskQueue.execute(item1);
					break;
				case R.id.all_form:
					kinds = 5;
					dialog.show();
					group.check(R.id.all_form);
					mAbTaskQueue.execute(item1);
					break;
				}
			}
		});

	}

	private void listitem() {
		listView = (AbPullListView) findViewById(R.id.form_listview);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allmodel = new ArrayList<OrderFormModel>();
		adapter = new OrderAdapter(OrderFormActivity.this, allmodel);
		listView.setAdapter(adapter);
		// item1 and item2 are created on this new thread, and item1 is queued here as the first
		// load.
		new Thread() {
			@Override
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						// allmodel is cleared before model is checked, so an empty or failed
						// reload empties the list and shows nodata_linear.
						allmodel.clear();
						if (model != null && model.size() > 0) {
							allmodel.addAll(model);
							adapter.notifyDataSetChanged();
							model.clear();
							nodata_linear.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							adapter.notifyDataSetChanged();
							model.clear();
							listView.setVisibility(View.GONE);
							nodata_linear.setVisibility(View.VISIBLE);
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						listView.stopRefresh();
					}

					@Override
					public void get() {
						try {
							pagenumlook = 1;
							model = new ArrayList<OrderFormModel>();
							getListValue(pagenumlook);
						} catch (Exception e) {
							// A failed reload clears any partial page, so update shows the empty
							// state rather than half a page.
							model.clear();
						}
					}
				};
				final AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {
					@Override
					public void update() {
						// Appends only. An empty or failed page leaves the list as it was but
						// still ends the load-more spinner.
						if (model != null && model.size() > 0) {
							allmodel.addAll(model);
							adapter.notifyDataSetChanged();
							model.clear();
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						listView.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							// Waits one second before each next-page request.
							Thread.sleep(1000);
							// Successive load-mores ask for page 2, then 3, and so on, until a
							// reload sets the count back to 1.
							pagenumlook = pagenumlook + 1;
							model = new ArrayList<OrderFormModel>();
							getListValue(pagenumlook);
						} catch (Exception e) {
							model.clear();
							// Rolls the page number back so the next load-more asks for the same
							// page again. getListValue throws when it cannot connect or read the page.
							pagenumlook = pagenumlook - 1;
						}
					}
				};
				listView.setAbOnListViewListener(new AbOnListViewListener() {
					@Override
					public void onRefresh() {
						mAbTaskQueue.execute(item1);
					}

					@Override
					public void onLoadMore() {
						mAbTaskQueue.execute(item2);
					}
				});
				mAbTaskQueue.execute(item1);
			}
		}.start();

	}

	/**
	 * Fills model, which the caller must already have created, with one page. Example: kinds 2 and
	 * page 3 give "?userID=<id>&orderState=2&page=3"; kinds 5 and page 3 give
	 * "?userID=<id>&page=3".
	 */
	private void getListValue(int pagnum) {
		if (null == http) {
			http = new HttpUtils();
		}
		String url = "";
		if (kinds == 5) {
			url = Consts.OrderList_Url + "?userID="
					+ ToolApplication.getLoginUser().getId() + "&page="
					+ pagnum;
		} else {
			url = Consts.OrderList_Url + "?userID="
					+ ToolApplication.getLoginUser().getId() + "&orderState="
					+ kinds + "&page=" + pagnum;
		}
		// A blocking GET, so it runs inside the task's get method rather than in a UI callback.
		String result = WebUtitle.doGet(url);
		// When doGet returns "-5", it is treated as a connection failure: the toast is shown on the
		// main thread, this path does not dismiss the dialog here, and it throws to the caller.
		if (result.equals("-5")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OrderFormActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
				}
			});
			throw new IllegalStateException("链接失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String info = jsonObject.getString("result");
				// The "info" value is read as a string and parsed a second time as a JSON array.
				if ("success".equals(info)) {
					String infodata = jsonObject.getString("info");
					// 转换为json数组
					JSONArray jsonArray = new JSONArray(infodata);
					// Every listed key is required. A missing key throws, which ends the loop and
					// reaches the caller, which drops the page.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.get(i);
						OrderFormModel m = new OrderFormModel();
						m.setCreateDate(json.getString("createDate"));
						m.setId(json.getString("id"));
						m.setOrderNumber(json.getString("orderNumber"));
						m.setOrderState(json.getString("orderState"));
						m.setSendTime(json.getString("sendTime"));
						m.setTakeTime(json.getString("takeTime"));
						m.setTotalPrice(json.getString("totalPrice"));
						
						model.add(m);
					}
				} else {
					// On a non-success reply, the server's message is shown and no rows are added,
					// so update treats it as an empty page.
					final String message = jsonObject.getString("message");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(OrderFormActivity.this, message);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Rethrowing unchecked sends a parse error into the caller's catch, which clears
				// the page and, for load-more, rolls back the page number.
				throw new IllegalStateException(e);
			} finally {
				// Runs whether parsing succeeded or threw; update dismisses the dialog again
				// afterwards.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}
}
