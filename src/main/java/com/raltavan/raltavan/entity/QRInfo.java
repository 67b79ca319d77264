package com.raltavan.raltavan.entity;

import com.raltavan.raltavan.util.JsonUtil;

/**
 * A scanned customer QR code, JSON such as {"id":12}. getFromJson throws JsonSyntaxException on
 * other text.
 */
public class QRInfo {
	private int id;

	public static QRInfo getFromJson(String json) {
		return JsonUtil.fromJson(json, QRInfo.class);
	}

	public int getId() {
		return id;
	}
}
