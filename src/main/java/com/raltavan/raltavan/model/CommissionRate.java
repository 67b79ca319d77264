/*
 * Represents one commission tier, a money range with a percentage rate, and converts tiers in both
 * directions. toMap flattens a list into indexed form keys for a request, and getListFromJson
 * rebuilds tiers from a JSON array string. Values pass through unchanged both ways, so a tier's
 * position in the list becomes its index.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业绩提成档位：startMoney~endMoney 按 rate(%) 提成
 */
public class CommissionRate {

	private BigDecimal startMoney;
	private BigDecimal endMoney;
	private BigDecimal rate;

	public BigDecimal getStartMoney() {
		return startMoney;
	}

	public void setStartMoney(BigDecimal startMoney) {
		this.startMoney = startMoney;
	}

	public BigDecimal getEndMoney() {
		return endMoney;
	}

	public void setEndMoney(BigDecimal endMoney) {
		this.endMoney = endMoney;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	/**
	 * commission_rates[i][...]，i 从0开始
	 */
	public static Map<String, Object> toMap(List<CommissionRate> list) {
		// Two tiers give six keys, from commission_rates[0][start_money] to
		// commission_rates[1][rate]; an empty list gives an empty map, and null amounts are stored
		// as null values.
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < list.size(); i++) {
			CommissionRate item = list.get(i);
			params.put(String.format("commission_rates[%d][start_money]", i), item.startMoney);
			params.put(String.format("commission_rates[%d][end_money]", i), item.endMoney);
			params.put(String.format("commission_rates[%d][rate]", i), item.rate);
		}
		return params;
	}

	public static List<CommissionRate> getListFromJson(String json) {
		List<CommissionRate> list = new ArrayList<CommissionRate>();
		// Any exception, including a string that is not a JSON array, stops parsing and returns
		// the tiers built so far.
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				CommissionRate item = new CommissionRate();
				item.startMoney = Strings.getMoney(jsonObject, "start_money");
				item.endMoney = Strings.getMoney(jsonObject, "end_money");
				item.rate = Strings.getMoney(jsonObject, "rate");
				list.add(item);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
