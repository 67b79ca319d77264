/*
 * Models a company with an id, name, province id and city name, parsed from JSON. Both public
 * parsers use getFromJSONObject for the field mapping and differ only in what they return on
 * failure: the list parser returns whatever it parsed so far, and the single parser returns null.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司（美容院）
 */
public class Company {

	private Integer id;
	private String name;
	private Integer provinceId;
	private String cityName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Integer provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public static List<Company> getListFromJson(String json) {
		List<Company> list = new ArrayList<Company>();
		// Invalid JSON gives an empty list; if element i fails, elements 0 to i-1 are kept.
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static Company getFromJson(String json) {
		Company company = null;
		// company stays null unless both parsing and field mapping finish.
		try {
			company = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return company;
	}

	private static Company getFromJSONObject(JSONObject json) {
		Company company = new Company();
		company.id = Strings.getInt(json, "id");
		company.name = Strings.getString(json, "name");
		company.provinceId = Strings.getInt(json, "province_id");
		company.cityName = Strings.getString(json, "city_name");
		return company;
	}
}
