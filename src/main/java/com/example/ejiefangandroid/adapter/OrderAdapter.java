/*
 * Binds a list of orders to list rows, showing number, pickup time, total, creation date and a
 * state label, plus two action buttons whose text and meaning depend on the order's numeric state
 * from 1 to 8. Tapping a row opens the detail screen with the order id. The buttons open payment,
 * review or cancel screens, show a call-support dialog, or send a POST through getXiugai that, on
 * success, removes the order from the list and refreshes. Rows are recycled through Holder, kept
 * as the view tag, while orderState and the HttpUtils instance are shared by every row.
 */
package com.example.ejiefangandroid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.model.OrderFormModel;
import com.example.ejiefangandroid.ui.money.FukuanStypeActivity;
import com.example.ejiefangandroid.ui.orderform.CancelFormActivity;
import com.example.ejiefangandroid.ui.orderform.OrderFormDetialActivity;
import com.example.ejiefangandroid.ui.orderform.OrderPingjiaActivity;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The same list object the caller passed in, so a successful getXiugai removes the order from
	 * the caller's list too.
	 */
	private ArrayList<OrderFormModel> list;

	public OrderAdapter(Context context, ArrayList<OrderFormModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated only when convertView is null; a recycled view brings its Holder back
		// through the tag, which avoids repeated findViewById calls.
		View view = convertView;
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_order,
					null);
			holder = new Holder();
			view.setTag(holder);
			holder.danhao = (TextView) view.findViewById(R.id.danhao_value);
			holder.quyitime = (TextView) view.findViewById(R.id.time_value);
			holder.zongjia = (TextView) view.findViewById(R.id.zongjia_value);
			holder.state = (TextView) view.findViewById(R.id.state);
			holder.createtime = (TextView) view.findViewById(R.id.create_value);
			holder.fukuan = (Button) view.findViewById(R.id.bianji);
			holder.quxiao = (Button) view.findViewById(R.id.delete);

		} else {
			holder = (Holder) view.getTag();
		}
		// Every field is set again on each call because a recycled view still shows the previous
		// row's values.
		holder.danhao.setText(list.get(position).getOrderNumber());
		holder.quyitime.setText(list.get(position).getTakeTime());
		// The total goes through Float.valueOf before concatenation, so a total of 12 shows as
		// ￥12.0.
		holder.zongjia.setText("￥"
				+ Float.valueOf(list.get(position).getTotalPrice()));
		holder.createtime.setText(list.get(position).getCreateDate());
		// orderState is one field shared by every row, so each bind overwrites it. Click handlers
		// read the state again rather than trust it.
		orderState = Integer.valueOf(list.get(position).getOrderState());
		// For a state outside 1 to 8 no branch runs, so a recycled row keeps the earlier row's
		// label, button text and visibility.
		if (orderState == 1) {
			holder.state.setText("待付款");
			// Each branch sets quxiao's visibility, since a recycled view may have been made GONE
			// by a row in state 3, 5, 6, 7 or 8.
			holder.quxiao.setVisibility(View.VISIBLE);
			holder.quxiao.setText("取消订单");
			holder.fukuan.setText("去付款");
		} else if (orderState == 2) {
			holder.state.setText("待取货");
			holder.quxiao.setVisibility(View.VISIBLE);
			holder.quxiao.setText("联系客服");
			holder.fukuan.setText("申请退款");
		} else if (orderState == 3) {
			holder.state.setText("待送货");
			holder.quxiao.setVisibility(View.GONE);
			holder.fukuan.setText("联系客服");
		} else if (orderState == 4) {
			holder.state.setText("待评价");
			holder.quxiao.setVisibility(View.VISIBLE);
			holder.quxiao.setText("删除订单");
			holder.fukuan.setText("去评价");
		} else if (orderState == 5) {
			holder.state.setText("已评价");
			holder.quxiao.setVisibility(View.GONE);
			holder.fukuan.setText("删除订单");
		} else if (orderState == 6) {
			holder.state.setText("已取消");
			holder.quxiao.setVisibility(View.GONE);
			holder.fukuan.setText("删除订单");
		} else if (orderState == 7) {
			holder.state.setText("退款中");
			holder.quxiao.setVisibility(View.GONE);
			holder.fukuan.setText("联系客服");
		} else if (orderState == 8) {
			holder.state.setText("已退款");
			holder.quxiao.setVisibility(View.GONE);
			holder.fukuan.setText("删除订单");
		}
		// A new listener is attached on every bind so it captures this call's position rather than
		// the one the recycled view was first built for.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						OrderFormDetialActivity.class);
				intent.putExtra("id", list.get(position).getId());
				context.startActivity(intent);
			}
		});
		listen(holder, position);
		return view;
	}

	/**
	 * Both handlers capture position and look up the order again when clicked, so they act on
	 * whatever order sits at that index at that moment.
	 */
	private void listen(Holder holder, final int position) {
		holder.fukuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				orderState = Integer.valueOf(list.get(position).getOrderState());
				if (orderState == 1) {
					Intent intent = new Intent(context, FukuanStypeActivity.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("sumvalue", list.get(position).getTotalPrice());
					intent.putExtra("orderNumber", list.get(position).getOrderNumber());
					context.startActivity(intent);
				}
//				去评价
				else if (orderState == 4) {
					Intent intent = new Intent(context,
							OrderPingjiaActivity.class);
					intent.putExtra("id", list.get(position).getId());
					context.startActivity(intent);
				} else if (orderState == 7 || orderState == 3) {
					ShowPickDialog();// 连接客服
				} else {
					// Only state 2 asks for confirmation first; states 5, 6 and 8 fall straight
					// through to getXiugai, which deletes the order.
					if (orderState == 2) {
						new AlertDialog.Builder(context).setTitle("申请退款")
								.setMessage("我们将在24小时内给您处理，如有疑问请联系客服")
								.setNegativeButton("申请退款", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												getXiugai(position);// 修改退款
											}
										}).setPositiveButton("放弃",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
										}).show();
					} else
						getXiugai(position);// 修改订单
				}
			}
		});

		holder.quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				orderState = Integer.valueOf(list.get(position).getOrderState());
				// In state 2 this button contacts customer service, in state 4 it deletes the order
				// and in state 1 it opens the cancel screen.
				if (orderState == 2) {
					ShowPickDialog();// 连接客服
				} else if (orderState == 4) {
					getXiugai(position);// 删除订单
				} else {
					Intent intent = new Intent(context,CancelFormActivity.class);
					intent.putExtra("id", list.get(position).getId());
					context.startActivity(intent);
					
				}

			}
		});

	}

	/**
	 * Created on the first getXiugai call and reused for every later request from this adapter.
	 */
	private HttpUtils http = null;
	/**
	 * The initial 1 is never read, because each bind and click assigns the field before checking
	 * it.
	 */
	private int orderState = 1;

	/**
	 * Sends the change for the row at position. States 4, 5, 6 and 8 delete the order, and state 2
	 * moves it to state 7.
	 */
	private void getXiugai(final int position) {
		if (http == null) {
			http = new HttpUtils();
		}
		orderState = Integer.valueOf(list.get(position).getOrderState());
		// Removed by identity on success: rows may have moved by then.
		final OrderFormModel order = list.get(position);
		String url = null;
		// For an order with id 42 in state 5 the request URL is Consts.OrderXiugai_Url followed by
		// ?id=42&isDelete=1, and in state 2 it ends in &orderState=7 instead.
		if (orderState == 6 || orderState == 8 || orderState == 5 || orderState == 4) {
			url = Consts.OrderXiugai_Url + "?id=" + list.get(position).getId()
					+ "&isDelete=1";// 删除订单
		} else if (orderState == 2) {
			url = Consts.OrderXiugai_Url + "?id=" + list.get(position).getId()
					+ "&orderState=7";// 申请退款
		}

		// A progress dialog is shown before the request is sent, and both callbacks call hide
		// before they do anything else.
		new AlertDialogUtil(context).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(context).hide();
				ToastUtil.show(context, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				new AlertDialogUtil(context).hide();
				try {
					// The body must be JSON with result and message keys; bad JSON or a missing
					// key throws JSONException, which only prints a stack trace, so no toast
					// appears and the list is left unchanged.
					JSONObject json = new JSONObject(info.result);
					String result = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(result)) {
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						list.remove(order);
						// Refreshes the ListView after the removal so the deleted or refunded
						// order's row disappears.
						notifyDataSetChanged();

					} else {
						// On any result other than "success" the server message is shown and the
						// row stays.
						Toast.makeText(context, message, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Uses the R.string.kefuphone string both as the dialog text and as the number in a tel: URI.
	 * ACTION_CALL places the call directly, which on Android requires the CALL_PHONE permission.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(context)
				.setTitle("确认联系客服")
				.setMessage(R.string.kefuphone)
				.setNegativeButton("呼叫",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:"
														+ context
																.getString(R.string.kefuphone)));
								context.startActivity(intent);
								dialog.dismiss();
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Caches the row's views so getView can look them up once per inflated view instead of on
	 * every bind.
	 */
	static class Holder {
		TextView danhao;
		TextView quyitime;
		TextView zongjia;
		TextView state;
		TextView createtime;
		Button fukuan;
		Button quxiao;
	}
}
