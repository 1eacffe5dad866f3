/*
 * Binds coupons to rows of type name, amount and validity period, and reuses rows through a Holder
 * in the view tag. The amount is an int in the model and gets the yuan sign in front, so 20 shows
 * as ￥20 with no decimals. The list is kept by reference.
 */
package com.example.ejiefangandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.model.MyyouhuiModel;

import java.util.ArrayList;

/**
 * 优惠券列表：名称、金额、有效期
 */
public class MyYouhuiAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyyouhuiModel> list;

	public MyYouhuiAdapter(Context context, ArrayList<MyyouhuiModel> list) {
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
			view = LayoutInflater.from(context).inflate(R.layout.item_youhui, null);
			holder = new Holder();
			holder.typename = (TextView) view.findViewById(R.id.typename);
			holder.discount = (TextView) view.findViewById(R.id.discount);
			holder.starttime = (TextView) view.findViewById(R.id.starttime);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		MyyouhuiModel m = list.get(position);
		holder.typename.setText(m.getTypeName());
		// Concatenation turns the int into text. Passing the bare int to setText would be read as
		// a resource id.
		holder.discount.setText("￥" + m.getDiscountAmount());
		// 有效期：开始 至 结束
		holder.starttime.setText(m.getStartTime() + " 至 " + m.getEndTime());
		return view;
	}

	static class Holder {
		TextView typename;
		TextView discount;
		TextView starttime;
	}
}
