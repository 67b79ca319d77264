/*
 * Immutable record of a selected chart point: its line index, point index and PointValue. LineView
 * reads only the point index when selecting without a callback.
 */
package com.raltavan.raltavan.component.linechartview.model;

/**
 * 选中的点：第几条线的第几个点，value可为null。
 */
public class SelectedValue {

	private int lineIndex;
	private int pointIndex;
	private PointValue value;

	public SelectedValue(int lineIndex, int pointIndex, PointValue value) {
		this.lineIndex = lineIndex;
		this.pointIndex = pointIndex;
		this.value = value;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}

	public PointValue getValue() {
		return value;
	}
}
