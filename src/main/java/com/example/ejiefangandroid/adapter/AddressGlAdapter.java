/*
 * Binds a caller-owned list of address models to rows. Each row shows the name, the phone, the
 * joined address and a default checkbox. getView reuses rows through a Holder kept in the view
 * tag, then attaches two listeners to each row. The edit button opens the address form in edit
 * mode and passes the model as a Serializable extra. The checkbox posts a set-default request. On
 * a successful reply, setDefault rewrites every model's isDefault so that only the tapped one is
 * 1, then redraws all rows from the list, which alone decides each checkbox's state.
 */
package com.example.ejiefangandroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.AddressglModel;
import com.example.ejiefangandroid.ui.address.Public_Address_Activity;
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

/**
 * 地址管理的列表：姓名、电话、完整地址、默认地址的勾；
 * 编辑按钮打开修改地址，点勾把这个地址设为默认。
 */
public class AddressGlAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AddressglModel> list;
	/**
	 * Created on the first set-default tap and reused for later requests.
	 */
	private HttpUtils http = null;

	public AddressGlAdapter(Context context, ArrayList<AddressglModel> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		// A null convertView means there is no recycled row, so the child views are inflated and
		// cached in a new Holder. A recycled row brings its old Holder, which is why every field
		// below is set again on each call.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_addressgl,
					null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.phone = (TextView) view.findViewById(R.id.phone);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.moren = (CheckBox) view.findViewById(R.id.radio);
			holder.bianji = (Button) view.findViewById(R.id.bianji);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Final because both anonymous listeners below capture this row's model.
		final AddressglModel m = list.get(position);
		holder.name.setText(m.getName());
		holder.phone.setText(m.getPhone());
		// The parts are joined with no separator, so the row shows one continuous string.
		holder.address.setText(m.getProvince() + m.getCity() + m.getDistrict()
				+ m.getDetailAddress());
		showDefault(holder.moren, m.getIsDefault() == 1);

		// 编辑：修改模式打开地址表单
		holder.bianji.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Public_Address_Activity.class);
				intent.putExtra("kinds", "xiugai");
				intent.putExtra("arraylist", m);
				context.startActivity(intent);
			}
		});
		// 设为默认：勾的状态等服务器答复以后再改
		holder.moren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before onClick runs, so this puts it back to what the
				// model says. Only a server success changes the model, and through it the box.
				showDefault((CheckBox) v, m.getIsDefault() == 1);
				// Tapping the address that is already the default sends no request.
				if (m.getIsDefault() != 1) {
					setDefault(m);
				}
			}
		});
		return view;
	}

	/**
	 * Keeps the checked state and the label in step, so a recycled row never shows the previous
	 * row's label.
	 */
	private void showDefault(CheckBox box, boolean isDefault) {
		box.setChecked(isDefault);
		box.setText(isDefault ? "默认地址" : "设为默认");
	}

	/**
	 * 把地址设为默认，成功后这一行打勾，其他行去掉
	 */
	private void setDefault(final AddressglModel m) {
		if (http == null) {
			http = new HttpUtils();
		}
		// The address id and the logged-in user id travel in the query string; the POST has no
		// body.
		String url = Consts.MorenAddress_Url + "?id=" + m.getId() + "&userID="
				+ ToolApplication.getLoginUserId();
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
					JSONObject json = new JSONObject(info.result);
					String result = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(result)) {
						// Compares by reference, so the model captured by the row listener must be
						// the same object held in list.
						for (AddressglModel other : list) {
							other.setIsDefault(other == m ? 1 : 0);
						}
						notifyDataSetChanged();
					}
					// The server message is shown whether or not the result was success; an empty
					// message shows nothing.
					if (message.length() > 0) {
						ToastUtil.show(context, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	static class Holder {
		TextView name;
		TextView phone;
		TextView address;
		CheckBox moren;
		Button bianji;
	}
}
