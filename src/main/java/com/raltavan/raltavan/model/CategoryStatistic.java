/*
 * Holds one row of per-category performance statistics (count, money, commission) and builds a
 * list of them from a JSON array that has already been parsed. The list builder is package-private
 * and lets any exception propagate, so the caller in the same package decides how a bad array is
 * handled.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类业绩统计
 */
public class CategoryStatistic {

	private String categoryName;
	private Integer count;
	private BigDecimal money;
	private BigDecimal commission;

	public String getCategoryName() {
		return categoryName;
	}

	public Integer getCount() {
		return count;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public BigDecimal getCommission() {
		return commission;
	}

	/**
	 * Items come out in array order; a failing element throws away the whole list instead of
	 * returning part of it.
	 */
	static List<CategoryStatistic> getListFromJsonArray(JSONArray array) throws Exception {
		List<CategoryStatistic> list = new ArrayList<CategoryStatistic>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			CategoryStatistic item = new CategoryStatistic();
			item.categoryName = Strings.getString(json, "category_name");
			item.count = Strings.getInt(json, "count");
			item.money = Strings.getMoney(json, "money");
			item.commission = Strings.getMoney(json, "commission");
			list.add(item);
		}
		return list;
	}
}
