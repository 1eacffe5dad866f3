/*
 * A vertical LinearLayout filled from a BaseAdapter, one child per item, so a list can sit inside
 * a ScrollView at its full height.
 */
package com.example.ejiefangandroid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用 LinearLayout 代替 ListView（放在 ScrollView 里），每一项一个子 View
 */
public class LinearLayoutForListView extends LinearLayout {

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局里没写方向时竖着排
		if (attrs == null || attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
	}

	/**
	 * 去掉原来的子 View，按 adapter 重新添加
	 */
	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No recycled view is passed, so every row is built anew and all rows exist at once;
			// call again after the data changes.
			addView(adapter.getView(i, null, this));
		}
	}
}
