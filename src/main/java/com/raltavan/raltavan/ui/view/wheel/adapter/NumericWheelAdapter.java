/*
 * Integer wheel: the constructor turns the range minValue to maxValue into an Integer array for
 * ArrayWheelAdapter. Only the item text is overridden, to apply the optional format.
 */
package com.raltavan.raltavan.ui.view.wheel.adapter;

import android.content.Context;

/**
 * minValue到maxValue的整数滚轮，format不为空时按String.format显示，如"%02d"。
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

	private String format;

	public NumericWheelAdapter(Context context) {
		this(context, 0, 9);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, range(minValue, maxValue));
		this.format = format;
	}

	/**
	 * Both ends are included, so 1900 to 2100 gives 201 items. A max below the min gives an empty
	 * array instead of a negative size.
	 */
	private static Integer[] range(int minValue, int maxValue) {
		Integer[] values = new Integer[Math.max(0, maxValue - minValue + 1)];
		for (int i = 0; i < values.length; i++)
			values[i] = minValue + i;
		return values;
	}

	@Override
	public CharSequence getItemText(int index) {
		// With "%02d", item value 5 shows as "05". With no format it shows as "5".
		return format != null ? String.format(format, items[index]) : items[index].toString();
	}
}
