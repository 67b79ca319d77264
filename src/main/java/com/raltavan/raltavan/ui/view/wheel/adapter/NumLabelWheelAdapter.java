/*
 * Numeric wheel adapter that can append a label to each item's text. If the base text is "5" and
 * the label is "kg", the item reads "5kg".
 */
package com.raltavan.raltavan.ui.view.wheel.adapter;

import android.content.Context;

public class NumLabelWheelAdapter extends NumericWheelAdapter {

	private CharSequence label;
	
	public NumLabelWheelAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context, minValue, maxValue, format);
	}
	
	public NumLabelWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, minValue, maxValue);
	}
	
	public NumLabelWheelAdapter(Context context) {
		super(context);
	}
	
	public CharSequence getLabel() {
		return label;
	}

	public void setLabel(CharSequence label) {
		this.label = label;
	}

	@Override
	public CharSequence getItemText(int index) {
		// A null label leaves the base text unchanged.
		CharSequence s = super.getItemText(index);
		if (label!=null) {
			s = s.toString() + label.toString();
		}
		return s;
	}
	
}
