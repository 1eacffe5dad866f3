/*
 * Serves a generic array to a WheelAdapter consumer as strings. A null array counts as empty, and
 * an out-of-range index or a null element gives null.
 */
package com.example.ejiefangandroid.adapter;

import com.example.ejiefangandroid.util.WheelAdapter;

/**
 * 数组做数据的滚轮 adapter
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		if (items != null && index >= 0 && index < items.length
				&& items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Null items are skipped, so {"ab", null, "abcd"} gives 4, and an empty or null array
		// gives 0.
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = getItem(i);
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}
}
