/*
 * Read-only binding for choosing a delivery address. Each row shows the name, the phone, and the
 * province, city, district and detail parts joined with no separator. Rows are reused through a
 * Holder stored in the view tag, so getView binds every field again on each call. The list is kept
 * by reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.example.ejiefangandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.model.AddressglModel;

import java.util.ArrayList;

/**
 * 选择收货地址的列表：姓名、电话、完整地址，默认地址有 [默认] 标记
 */
public class ChooseAdAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AddressglModel> list;

	public ChooseAdAdapter(Context context, ArrayList<AddressglModel> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_choose, null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.phone = (TextView) view.findViewById(R.id.phone);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.moren = (TextView) view.findViewById(R.id.state);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		AddressglModel m = list.get(position);
		holder.name.setText(m.getName());
		holder.phone.setText(m.getPhone());
		holder.address.setText(m.getProvince() + m.getCity() + m.getDistrict()
				+ m.getDetailAddress());
		// The marker takes no space when hidden. It is set both ways because a recycled row may
		// still carry the previous row's visibility.
		holder.moren.setVisibility(m.getIsDefault() == 1 ? View.VISIBLE
				: View.GONE);
		return view;
	}

	static class Holder {
		TextView name;
		TextView phone;
		TextView address;
		TextView moren;
	}
}
