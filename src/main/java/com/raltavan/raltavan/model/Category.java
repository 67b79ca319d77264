/*
 * A project category with an id and a name, usable in selection lists through ISelObject, where
 * the name serves as the label. It can be parsed from a JSON array or a single JSON object; the
 * name comes from the "name" key.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.entity.ISelObject;
import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目分类
 */
public class Category implements ISelObject, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String categoryName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Selection lists show this, so the label is always the category name.
	 */
	@Override
	public String getLabel() {
		return categoryName;
	}

	/**
	 * This never returns null; elements parsed before any failure are kept.
	 */
	public static List<Category> getListFromJson(String json) {
		List<Category> list = new ArrayList<Category>();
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
	 * This returns null if the text is not a JSON object.
	 */
	public static Category getFromJson(String json) {
		Category category = null;
		try {
			category = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return category;
	}

	private static Category getFromJSONObject(JSONObject json) {
		Category category = new Category();
		category.id = Strings.getInt(json, "id");
		// 表单键为 category[name]
		category.categoryName = Strings.getString(json, "name");
		return category;
	}
}
