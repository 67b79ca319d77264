/*
 * Immutable pair of float coordinates for one chart point, set only in the constructor.
 */
package com.raltavan.raltavan.component.linechartview.model;

/**
 * 折线上的一个点，x是点的序号，y是值。
 */
public class PointValue {

	private float x;
	private float y;

	public PointValue(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
