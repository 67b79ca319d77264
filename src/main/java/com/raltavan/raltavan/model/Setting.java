/*
 * Holds a settings record with four notification flags, for new orders, new visiting customers,
 * customers about to be lost and birthdays, and builds instances from server JSON. getListFromJson
 * and getFromJson parse the text and pass each object to getFromJSONObject, which copies the
 * snake_case keys through the setters.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// 设置id
	private int id;
	
	// 是否提醒新订单
	private int orderNotification;
	
	// 是否提醒新到店客户
	private int visitNotification;
	
	// 是否提醒即将流失客户
	private int alienateNotification;
	
	// 是否提醒生日客户
	private int birthdayNotification;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderNotification() {
		return orderNotification;
	}

	public void setOrderNotification(int orderNotification) {
		this.orderNotification = orderNotification;
	}

	public int getVisitNotification() {
		return visitNotification;
	}

	public void setVisitNotification(int visitNotification) {
		this.visitNotification = visitNotification;
	}

	public int getAlienateNotification() {
		return alienateNotification;
	}

	public void setAlienateNotification(int alienateNotification) {
		this.alienateNotification = alienateNotification;
	}

	public int getBirthdayNotification() {
		return birthdayNotification;
	}

	public void setBirthdayNotification(int birthdayNotification) {
		this.birthdayNotification = birthdayNotification;
	}
	
	/**
	 * Any exception ends parsing and returns the settings collected so far, which may be an empty
	 * list but never null.
	 */
	public static List<Setting> getListFromJson(String json) {
		List<Setting> settings = new ArrayList<Setting>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i ++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Setting setting = getFromJSONObject(jsonObject);
				settings.add(setting);
			}
		} catch (Exception e) {
		}
		return settings;
	}
	
	/**
	 * Returns null if the text is not a JSON object or reading it throws.
	 */
	public static Setting getFromJson(String json) {
		Setting setting = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			setting = getFromJSONObject(jsonObject);
		} catch (Exception e) {
		}
		return setting;
	}

	/**
	 * The flags are ints, so whatever integer Strings.getInt yields is stored as is; nothing here
	 * limits a value to 0 or 1.
	 */
	private static Setting getFromJSONObject(JSONObject jsonObject) {
		Setting setting = new Setting();
		setting.setId(Strings.getInt(jsonObject, "id"));
		setting.setAlienateNotification(Strings.getInt(jsonObject, "alienate_notification"));
		setting.setBirthdayNotification(Strings.getInt(jsonObject, "birthday_notification"));
		setting.setOrderNotification(Strings.getInt(jsonObject, "order_notification"));
		setting.setVisitNotification(Strings.getInt(jsonObject, "visit_notification"));
		
		return setting;
	}
	
}
