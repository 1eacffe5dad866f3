/*
 * Binds the clothing items of one order to rows of name, quantity and unit price, and reuses rows
 * through a Holder in the view tag. Quantity and price are numbers in the model and become text by
 * concatenation. The list is kept by reference.
 */
package com.example.ejiefangandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.model.OrderFormDetailModel;

import java.util.ArrayList;

/**
 * 订单详情里的衣物：名称、数量、单价
 */
public class OrderDetailAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<OrderFormDetailModel> list;

	public OrderDetailAdapter(Context context, ArrayList<OrderFormDetailModel> list) {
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
			view = LayoutInflater.from(context).inflate(R.layout.item_orderdetail,
					null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.yifuname);
			holder.count = (TextView) view.findViewById(R.id.shuliang);
			holder.price = (TextView) view.findViewById(R.id.price);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		OrderFormDetailModel m = list.get(position);
		holder.name.setText(m.getName());
		// Concatenating with "x" turns the int into text, so a count of 3 shows as x3. setText
		// with the bare int would look up a resource id.
		holder.count.setText("x" + m.getCount());
		// Float 显示成 12.0 这样的小数，和订单列表一样
		holder.price.setText("￥" + m.getPrice());
		return view;
	}

	static class Holder {
		TextView name;
		TextView count;
		TextView price;
	}
}
