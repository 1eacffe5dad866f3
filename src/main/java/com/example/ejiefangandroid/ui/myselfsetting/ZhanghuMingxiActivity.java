/*
 * Shows the full account statement as a pull-to-refresh list that loads one page per request.
 * listitem runs on each start: it shows a progress dialog, attaches an adapter over allmodel, and
 * builds two AbTaskQueue items. item1 reloads page 1 and replaces the list, while item2 fetches
 * the next page and appends it. Each item's get calls getListValue, which fills the shared model
 * list, and its update copies model into allmodel and then clears model. pagenumlook, the last
 * page requested, is shared by both items.
 */
package com.example.ejiefangandroid.ui.myselfsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.adapter.MyBalanceAdapter;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.MyBalanceModel;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.example.ejiefangandroid.util.WebUtitle;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhanghuMingxiActivity extends Activity {

	NavBar navBar;
	private AbPullListView listView;
	private HttpUtils http = null;
	/**
	 * Holds only the page just fetched. Each get creates this list, and each update empties it
	 * after copying.
	 */
	private ArrayList<MyBalanceModel> model = null;
	/**
	 * Everything shown so far. The adapter reads this list, so it is changed only in update,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<MyBalanceModel> allmodel = null;
	MyBalanceAdapter adapter;
	// 通过任务队列实现异步的多线程任务
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	private ProgressDialog dialog;
	/**
	 * Last page requested. A refresh resets it to 1, and each load-more raises it by one.
	 */
	private int pagenumlook = 1;
	private int kinds = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhanghumingxi);
		navBar = new NavBar(this);
		navBar.setTitle("账户明细");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// listitem runs on every start, so returning to this screen rebuilds the adapter and
		// reloads page 1.
		listitem();
	}

	/**
	 * 加载账户明细列表
	 */
	private void listitem() {
		// 初始化页面数据
		listView = (AbPullListView) findViewById(R.id.form_listview);
		dialog = new ProgressDialog(ZhanghuMingxiActivity.this);
		dialog.setMessage("正在加载数据...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allmodel = new ArrayList<MyBalanceModel>();
		adapter = new MyBalanceAdapter(ZhanghuMingxiActivity.this, allmodel);
		listView.setAdapter(adapter);

		new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						// A refresh replaces the list, so allmodel is cleared even when the new
						// page is empty. An empty or failed reload therefore leaves an empty list.
						allmodel.clear();
						if (model != null && model.size() > 0) {
							allmodel.addAll(model);
							adapter.notifyDataSetChanged();
							model.clear();
						} else {
							adapter.notifyDataSetChanged();
							model.clear();
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						// 停止刷新操作
						listView.stopRefresh();
					}

					@Override
					public void get() {
						try {
							// Resetting here means the next load-more continues from page 2,
							// however far loading had reached before.
							pagenumlook = 1;
							model = new ArrayList<MyBalanceModel>();
							getListValue(pagenumlook);
						} catch (Exception e) {
							// On failure model is left empty, so update shows an empty list while
							// pagenumlook stays at 1.
							model.clear();
						}
					}
				};
				final AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {
					@Override
					public void update() {
						if (model != null && model.size() > 0) {
							allmodel.addAll(model);
							adapter.notifyDataSetChanged();
							model.clear();
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						// 停止加载更多
						listView.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							Thread.sleep(1000);
							// After a refresh pagenumlook is 1, so this asks for page 2, and a
							// second load-more asks for page 3.
							++pagenumlook;
							model = new ArrayList<MyBalanceModel>();
							getListValue(pagenumlook);
						} catch (Exception e) {
							model.clear();
							// Moves back to the previous page so the next load-more asks for the
							// same page again. getListValue throws when it cannot connect or read
							// the page.
							pagenumlook--;
						}
					}
				};
				// 设置监听
				listView.setAbOnListViewListener(new AbOnListViewListener() {

					@Override
					public void onRefresh() {
						// 下拉刷新查询最新数据
						mAbTaskQueue.execute(item1);
					}

					@Override
					public void onLoadMore() {
						// 上拉刷新加载更早的数据
						mAbTaskQueue.execute(item2);
					}
				});
				// The first page is loaded right away, without waiting for a pull.
				mAbTaskQueue.execute(item1);
			};
		}.start();
	}

	private void getListValue(int page) {
		String url = null;
		if (null == http) {
			http = new HttpUtils();
		}
		// With user id 42 and page 3 this gives Consts.ChangeBalance_Url plus "?userID=42&page=3".
		url = Consts.ChangeBalance_Url + "?userID="
				+ ToolApplication.getLoginUser().getId() + "&page=" + page;
		// doGet returns the reply as a String, so this call waits for it. The toasts below are
		// posted through runOnUiThread so that they reach the main thread.
		String result = WebUtitle.doGet(url);
		// A result of "-5" shows a toast on the main thread, skips parsing and throws to the caller.
		// Any other result is parsed as JSON.
		if (result.equals("-5")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ZhanghuMingxiActivity.this, "链接失败",
							Toast.LENGTH_SHORT).show();
				}
			});
			throw new IllegalStateException("链接失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String success = jsonObject.getString("result");
				if ("success".equals(success)) {
					String info = jsonObject.getString("info");
					JSONArray jsonArray = new JSONArray(info);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonob = (JSONObject) jsonArray.get(i);
						MyBalanceModel v = new MyBalanceModel();
						v.setDescribe(jsonob.getString("describe"));
						v.setDate(jsonob.getString("date"));
						v.setMoney(jsonob.getString("money"));
						model.add(v);
					}
				} else {
					// A non-success reply shows the server message but does not throw. model stays
					// empty, and a load-more keeps its raised page number.
					final String info = jsonObject.getString("message");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(ZhanghuMingxiActivity.this, info);
						}
					});
				}

			} catch (JSONException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} finally {
				// The dialog is dismissed after every parse attempt, whether it succeeded or not,
				// as well as in each update.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}
}
