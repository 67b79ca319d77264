/*
 * Holds one row of per-product performance statistics, with count, money, commission and a
 * handwork amount, and builds a list of them from a parsed JSON array. The builder is
 * package-private and passes any exception up to its caller instead of returning a partial list.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单个项目/产品的业绩统计
 */
public class ProductStatistic {

	private String productName;
	private Integer count;
	private BigDecimal money;
	private BigDecimal commission;
	private BigDecimal handworkMoney;

	public String getProductName() {
		return productName;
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

	public BigDecimal getHandworkMoney() {
		return handworkMoney;
	}

	static List<ProductStatistic> getListFromJsonArray(JSONArray array) throws Exception {
		List<ProductStatistic> list = new ArrayList<ProductStatistic>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			ProductStatistic item = new ProductStatistic();
			item.productName = Strings.getString(json, "product_name");
			item.count = Strings.getInt(json, "count");
			item.money = Strings.getMoney(json, "money");
			item.commission = Strings.getMoney(json, "commission");
			// handwork_money goes through getMoney into BigDecimal, like money and commission.
			item.handworkMoney = Strings.getMoney(json, "handwork_money");
			list.add(item);
		}
		return list;
	}
}
