/*
 * A serializable row of analysis figures parsed from JSON: a name, a date, two counts and two
 * money amounts. getListFromJson and getFromJson both go through getFromJSONObject, which returns
 * null for any object lacking a date key. The list parser skips those nulls, while getFromJson
 * passes the null on. Parse errors are printed and then swallowed.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Analyze implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private Date date; // 保存日期或日期的星期几
	private Integer count; // 预约或就诊数目
	private Integer newCount; // 新客预约或新客就诊数目
	private BigDecimal accountMoney; // 交易额
	private BigDecimal money; // 消费金额
	private String smallAvatar;

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}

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

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getNewCount() {
		return newCount;
	}

	public void setNewCount(Integer newCount) {
		this.newCount = newCount;
	}

	public BigDecimal getAccountMoney() {
		return accountMoney;
	}

	public void setAccountMoney(BigDecimal accountMoney) {
		this.accountMoney = accountMoney;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	/**
	 * JSONArray转换为list
	 * 
	 * @param str
	 * @return
	 */
	public static List<Analyze> getListFromJson(String str) {
		// An error partway stops the loop but keeps the rows gathered before it. Rows without date
		// are dropped, so the list can be shorter than the array.
		List<Analyze> analyzes = new ArrayList<Analyze>();
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Analyze analyze = getFromJSONObject(json);
				if (analyze != null) {
					analyzes.add(analyze);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return analyzes;
	}

	/**
	 * jsonObject转换为analyze
	 * 
	 * @param str
	 * @return
	 */
	public static Analyze getFromJson(String str) {
		// Returns null both on a parse error and when the object has no date key, so a null result
		// does not tell the two apart.
		Analyze analyze = null;
		try {
			JSONObject json = new JSONObject(str);
			analyze = getFromJSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return analyze;
	}

	private static Analyze getFromJSONObject(JSONObject json) {
		Analyze analyze = null;
		// The date key gates the whole object: without it nothing else is read, even when id or
		// counts are present.
		if (json.has("date")) {
			analyze = new Analyze();
			analyze.setId(Strings.getInt(json, "id"));
			analyze.setName(Strings.getString(json, "name"));
			// Read with getDate rather than the date-time reader used for Account.time.
			analyze.setDate(Strings.getDate(json, "date"));
			analyze.setCount(Strings.getInt(json, "count"));
			analyze.setNewCount(Strings.getInt(json, "new_count"));
			analyze.setAccountMoney(Strings.getMoney(json, "account_money"));
			analyze.setMoney(Strings.getMoney(json, "money"));
			analyze.setSmallAvatar(Strings.getString(json, "small_avatar"));
		}
		return analyze;
	}
}
