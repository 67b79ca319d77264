package com.raltavan.raltavan.entity;

/** A key and text shown on a wheel (toString is the text). */
public class CustemObject {
	private String key;
	private String data;

	public CustemObject() {
	}

	public CustemObject(String key, String data) {
		this.key = key;
		this.data = data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return data;
	}
}
