/*
 * A read-only record of one recharge commission, built only by parsing a JSON array. Each element
 * is mapped field by field from snake_case keys.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工业绩（充值提成）
 */
public class AccountCommission {

	private Integer id;
	private Integer accountId;
	private String accountTypeName;
	private String customerName;
	private BigDecimal money;
	private Date time;

	public Integer getId() {
		return id;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public String getAccountTypeName() {
		return accountTypeName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * This never returns null. Bad JSON, or any element that fails, stops the loop; rows parsed
	 * before the failure are kept and the rest are dropped.
	 */
	public static List<AccountCommission> getSimpleListFromJson(String json) {
		List<AccountCommission> list = new ArrayList<AccountCommission>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getSimpleJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * The JSON keys account_id, account_type_name, customer_name, money and time fill the
	 * camelCase fields one to one.
	 */
	private static AccountCommission getSimpleJSONObject(JSONObject json) {
		AccountCommission item = new AccountCommission();
		item.id = Strings.getInt(json, "id");
		item.accountId = Strings.getInt(json, "account_id");
		item.accountTypeName = Strings.getString(json, "account_type_name");
		item.customerName = Strings.getString(json, "customer_name");
		item.money = Strings.getMoney(json, "money");
		item.time = Strings.getDateTime(json, "time");
		return item;
	}
}
