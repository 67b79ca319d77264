/*
 * Listener pair for a chart point being selected, given its line index, point index and value, or
 * deselected.
 */
package com.raltavan.raltavan.component.linechartview.listener;

import com.raltavan.raltavan.component.linechartview.model.PointValue;

/**
 * 折线图上点被点中(或取消选中)时回调。
 */
public interface LineChartOnValueSelectListener {

	public void onValueSelected(int lineIndex, int pointIndex, PointValue value);

	public void onValueDeselected();
}
