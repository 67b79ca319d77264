/*
 * Parses a JSON array of discussion subjects into name and new-flag pairs, building each one
 * inline. If the text is not an array or any element fails, it returns the subjects gathered so
 * far, possibly none.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题
 */
public class Subject {

	private String name;
	private boolean newCreate;// 新话题

	public String getName() {
		return name;
	}

	public boolean isNewCreate() {
		return newCreate;
	}

	public static List<Subject> getListFromJson(String json) {
		List<Subject> list = new ArrayList<Subject>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Subject subject = new Subject();
				subject.name = Strings.getString(jsonObject, "name");
				// newCreate is a primitive boolean, so it ends up holding whatever Strings.getBool
				// returns.
				subject.newCreate = Strings.getBool(jsonObject, "new_create");
				list.add(subject);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
