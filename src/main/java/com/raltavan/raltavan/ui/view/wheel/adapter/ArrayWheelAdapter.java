/*
 * Wheel adapter backed by a fixed array. getItem reuses or builds a centred single-line TextView
 * through getEmptyItem and fills it with getItemText. Subclasses can therefore change only the
 * text by overriding getItemText.
 */
package com.raltavan.raltavan.ui.view.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.util.Local;

/**
 * 以数组为数据的滚轮适配器，每项显示为居中的一行文字(toString)。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	protected Context context;
	protected T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * index must lie in 0 to getItemsCount() - 1. A null element throws NullPointerException here.
	 */
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView tv = (TextView) getEmptyItem(convertView, parent);
		tv.setText(getItemText(index));
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A recycled TextView is returned as it is, keeping the style it was given when first
		// created.
		if (convertView instanceof TextView)
			return convertView;
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(0xFF333333);
		tv.setSingleLine();
		tv.setPadding(0, Local.dip2px(8), 0, Local.dip2px(8));
		return tv;
	}

	// 数据固定不变，无需通知
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
