package com.raltavan.raltavan.entity;

/** A slice of a pie chart: its value and title. */
public class Pie {
	public static final String[] ACCOUNT_MONEY_TITLE = { "开单", "还款", "充值" };

	private float value;
	private String title;

	public Pie(float value, String title) {
		this.value = value;
		this.title = title;
	}

	public float getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}
}
