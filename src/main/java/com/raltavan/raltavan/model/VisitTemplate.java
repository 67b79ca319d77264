/*
 * Turns visit-template JSON from the server into plain objects. getListFromJson parses an array
 * and getFromJson parses a single object. Both build each item through getFromJSONObject, which
 * reads the id, category and content with the Strings helpers. Parse errors are swallowed, so
 * callers get an empty or shortened list, or null.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回访模板，categoryId 见 VisitTemplateCategory
 */
public class VisitTemplate {

	private Integer id;
	private Integer categoryId;
	private String content;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * If the array parses but a later element fails, the items read before it stay in the list.
	 * Text that is not a JSON array gives an empty list, never null.
	 */
	public static List<VisitTemplate> getListFromJson(String json) {
		List<VisitTemplate> list = new ArrayList<VisitTemplate>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Returns null when json is not a valid JSON object.
	 */
	public static VisitTemplate getFromJson(String json) {
		VisitTemplate template = null;
		try {
			template = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return template;
	}

	private static VisitTemplate getFromJSONObject(JSONObject json) {
		VisitTemplate template = new VisitTemplate();
		template.id = Strings.getInt(json, "id");
		// 表单键为 visit_template[visit_template_category_id]
		template.categoryId = Strings.getInt(json, "visit_template_category_id");
		template.content = Strings.getString(json, "content");
		return template;
	}
}
