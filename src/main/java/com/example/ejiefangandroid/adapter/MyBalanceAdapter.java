/*
 * Binds account-history entries to rows of description, date and amount, and reuses inflated rows
 * through a Holder kept in the view tag. All three values are strings passed straight to setText,
 * so any sign or formatting of the amount comes from the model as the caller filled it. The list
 * is kept by reference, so changes to it appear only after notifyDataSetChanged.
 */
package com.example.ejiefangandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.model.MyBalanceModel;

import java.util.ArrayList;

/**
 * 账户明细：说明、日期、金额（如 +100.00 / -35.00）
 */
public class MyBalanceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyBalanceModel> list;

	public MyBalanceAdapter(Context context, ArrayList<MyBalanceModel> list) {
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
			view = LayoutInflater.from(context).inflate(R.layout.item_mybalance,
					null);
			holder = new Holder();
			holder.describe = (TextView) view.findViewById(R.id.describe);
			holder.date = (TextView) view.findViewById(R.id.data);
			holder.money = (TextView) view.findViewById(R.id.moneyvalue);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		MyBalanceModel m = list.get(position);
		holder.describe.setText(m.getDescribe());
		holder.date.setText(m.getDate());
		// Because the amount is a String, this calls the text overload of setText, not the
		// resource-id one.
		holder.money.setText(m.getMoney());
		return view;
	}

	static class Holder {
		TextView describe;
		TextView date;
		TextView money;
	}
}
