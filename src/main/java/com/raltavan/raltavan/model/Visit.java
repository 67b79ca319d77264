/*
 * Represents one follow-up visit record for a customer, with its time, channel type and message
 * content. getFromJson and getListFromJson parse JSON through the shared getFromJSONObject.
 * Setters allow records to be built or edited locally.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回访记录
 */
public class Visit {

	private Integer id;
	private Integer customerId;
	private Date time;
	private Integer visitType;// 0短信 1微信
	private String content;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getVisitType() {
		return visitType;
	}

	public void setVisitType(Integer visitType) {
		this.visitType = visitType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public static List<Visit> getListFromJson(String json) {
		// Visits are parsed in array order. A failing element ends the loop silently, so the list
		// holds only the visits before it, or nothing if the text is not an array.
		List<Visit> list = new ArrayList<Visit>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static Visit getFromJson(String json) {
		// Returns null if the text is not a JSON object or if reading a field throws.
		Visit visit = null;
		try {
			visit = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return visit;
	}

	private static Visit getFromJSONObject(JSONObject json) {
		Visit visit = new Visit();
		visit.id = Strings.getInt(json, "id");
		visit.customerId = Strings.getInt(json, "customer_id");
		// The visit time is read as a full date-time, and visitType is passed through as an
		// integer code without being checked.
		visit.time = Strings.getDateTime(json, "time");
		visit.visitType = Strings.getInt(json, "visit_type");
		visit.content = Strings.getString(json, "content");
		return visit;
	}
}
