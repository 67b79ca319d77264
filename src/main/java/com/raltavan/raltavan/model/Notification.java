/*
 * Models a reminder about a customer, with its type id and name, content, the customer's id, name
 * and mobile, a status and a time, parsed from JSON. The list and single parsers share
 * getFromJSONObject and differ only on failure: the list keeps what was parsed before the error,
 * and the single parser returns null. Nothing here turns a notification back into parameters, and
 * there are no setters, so all fields are read-only.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提醒通知（生日、疏离、预约、回访…）
 */
public class Notification {

	private Integer id;
	private Integer notificationTypeId;
	private String notificationTypeName;
	private String content;
	private Integer customerId;
	private String customerName;
	private String mobile;
	private Integer status;
	private Date time;

	public Integer getId() {
		return id;
	}

	public Integer getNotificationTypeId() {
		return notificationTypeId;
	}

	public String getNotificationTypeName() {
		return notificationTypeName;
	}

	public String getContent() {
		return content;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getMobile() {
		return mobile;
	}

	public Integer getStatus() {
		return status;
	}

	public Date getTime() {
		return time;
	}

	public static List<Notification> getListFromJson(String json) {
		List<Notification> list = new ArrayList<Notification>();
		try {
			// A string that is not a JSON array gives an empty list rather than an exception.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static Notification getFromJson(String json) {
		Notification notification = null;
		try {
			notification = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return notification;
	}

	private static Notification getFromJSONObject(JSONObject json) {
		Notification n = new Notification();
		n.id = Strings.getInt(json, "id");
		n.notificationTypeId = Strings.getInt(json, "notification_type_id");
		n.notificationTypeName = Strings.getString(json, "notification_type_name");
		n.content = Strings.getString(json, "content");
		n.customerId = Strings.getInt(json, "customer_id");
		n.customerName = Strings.getString(json, "customer_name");
		n.mobile = Strings.getString(json, "mobile");
		// status stays the raw integer from the JSON; this class gives its values no meaning.
		n.status = Strings.getInt(json, "status");
		n.time = Strings.getDateTime(json, "time");
		return n;
	}
}
