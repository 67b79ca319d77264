/*
 * Holds read-only daily or monthly figures for shops, employees or customers, parsed from JSON.
 * Every field is private and has no setter, so getFromJSONObject is the only place values are
 * assigned. getListFromJson and getListFromJsonByYear parse an array of such objects, and
 * getFromJson parses a single one. On parse errors the list methods return what they had parsed
 * and the single-object method returns null.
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
 * 门店/员工/顾客的日、月统计
 */
public class Statistic {

	private Integer shopId;
	private String shopName;
	private Date date;
	/**
	 * The count fields are Integer, not int, so whatever Strings.getInt yields for an absent key
	 * is passed on to callers unchanged.
	 */
	private Integer count;// 客数
	private Integer newCount;// 新客数
	private Integer oldCount;// 老客数
	private Integer customersCount;// 总档案数
	private Integer newCustomersCount;// 新档案数
	/**
	 * The money fields are BigDecimal, read through Strings.getMoney, so amounts are not rounded
	 * by double arithmetic in this class.
	 */
	private BigDecimal money;// 耗卡
	private BigDecimal accountMoney;// 账户（充值）
	private BigDecimal commission;
	private BigDecimal accountCommission;
	private BigDecimal bigServiceMoney;// 大项目耗卡
	private BigDecimal tradeChargeMoney;
	private BigDecimal repayMoney;
	private BigDecimal chargeMoney;
	private BigDecimal refundMoney;
	private BigDecimal chargeOweMoney;
	/**
	 * After parsing, this list is never null: it is either parsed from the JSON or set to a new
	 * empty list.
	 */
	private List<CategoryStatistic> categoryStatistics;

	public Integer getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public Date getDate() {
		return date;
	}

	public Integer getCount() {
		return count;
	}

	public Integer getNewCount() {
		return newCount;
	}

	public Integer getOldCount() {
		return oldCount;
	}

	public Integer getCustomersCount() {
		return customersCount;
	}

	public Integer getNewCustomersCount() {
		return newCustomersCount;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public BigDecimal getAccountMoney() {
		return accountMoney;
	}

	public BigDecimal getCommission() {
		return commission;
	}

	public BigDecimal getAccountCommission() {
		return accountCommission;
	}

	public BigDecimal getBigServiceMoney() {
		return bigServiceMoney;
	}

	public BigDecimal getTradeChargeMoney() {
		return tradeChargeMoney;
	}

	public BigDecimal getRepayMoney() {
		return repayMoney;
	}

	public BigDecimal getChargeMoney() {
		return chargeMoney;
	}

	public BigDecimal getRefundMoney() {
		return refundMoney;
	}

	public BigDecimal getChargeOweMoney() {
		return chargeOweMoney;
	}

	public List<CategoryStatistic> getCategoryStatistics() {
		return categoryStatistics;
	}

	public static List<Statistic> getListFromJson(String json) {
		// Elements are parsed in array order. An exception from a malformed element stops the loop
		// and is swallowed, so the result holds only the elements before it. Input that is not an
		// array gives an empty list.
		List<Statistic> list = new ArrayList<Statistic>();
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
	 * 按日/按月的序列（一月中每天、一年中每月），按日期排序，每点带 date 与 category_statistics
	 */
	public static List<Statistic> getListFromJsonByYear(String json) {
		// Parses exactly like getListFromJson; the returned list keeps the order of the JSON array
		// elements.
		return getListFromJson(json);
	}

	public static Statistic getFromJson(String json) {
		// Unparsable text or any exception thrown while reading a field makes this return null
		// rather than a partly filled object.
		Statistic statistic = null;
		try {
			statistic = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return statistic;
	}

	/**
	 * Declares throws Exception, and each caller catches it.
	 */
	private static Statistic getFromJSONObject(JSONObject json) throws Exception {
		Statistic s = new Statistic();
		s.shopId = Strings.getInt(json, "shop_id");
		s.shopName = Strings.getString(json, "shop_name");
		s.date = Strings.getDate(json, "date");
		s.count = Strings.getInt(json, "count");
		s.newCount = Strings.getInt(json, "new_count");
		s.oldCount = Strings.getInt(json, "old_count");
		s.customersCount = Strings.getInt(json, "customers_count");
		s.newCustomersCount = Strings.getInt(json, "new_customers_count");
		s.money = Strings.getMoney(json, "money");
		s.accountMoney = Strings.getMoney(json, "account_money");
		s.commission = Strings.getMoney(json, "commission");
		s.accountCommission = Strings.getMoney(json, "account_commission");
		s.bigServiceMoney = Strings.getMoney(json, "big_service_money");
		s.tradeChargeMoney = Strings.getMoney(json, "trade_charge_money");
		s.repayMoney = Strings.getMoney(json, "repay_money");
		s.chargeMoney = Strings.getMoney(json, "charge_money");
		s.refundMoney = Strings.getMoney(json, "refund_money");
		s.chargeOweMoney = Strings.getMoney(json, "charge_owe_money");
		// The has check means a missing "category_statistics" key gives an empty list without
		// calling Strings.getArray. Callers can iterate the result without a null check.
		s.categoryStatistics = json.has("category_statistics")
				? CategoryStatistic.getListFromJsonArray(Strings.getArray(json, "category_statistics"))
				: new ArrayList<CategoryStatistic>();
		return s;
	}
}
