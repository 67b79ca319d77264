/*
 * Represents one trade with its customer, cashier, time, money breakdown, charge payment,
 * signature and line items, built from server JSON. There are two parse paths. getListFromJson and
 * getFromJson use getFromJSONObject for the full record, trade items included.
 * getSimpleListFromJson uses getSimpleFromJSONObject for a lighter summary that carries product
 * names instead of items. Fields such as money, tradeType and tradeItems are not declared here but
 * inherited from BaseTrade, which is why both parsers assign them directly.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易
 */
public class Trade extends BaseTrade implements Serializable {

	private static final long serialVersionUID = 1L;

	// 订单号
	private Integer id;

	// 收银师ID
	private Integer cashierId;
	private String cashierName;

	// 客户编号
	private Integer customerId;

	// 客户姓名
	private String customerName;

	// 交易时间
	private Date time;

	// 优惠券id
	private Integer couponId;

	// 交易中的项目名称
	private String productNames;

	private Integer chargePayment;

	private BigDecimal chargeMoney;

	private String chargePaymentName;

	private String largeSignature;

	public String getLargeSignature() {
		return largeSignature;
	}

	public void setLargeSignature(String largeSignature) {
		this.largeSignature = largeSignature;
	}

	public String getChargePaymentName() {
		return chargePaymentName;
	}

	public void setChargePaymentName(String chargePaymentName) {
		this.chargePaymentName = chargePaymentName;
	}

	public BigDecimal getChargeMoney() {
		return chargeMoney;
	}

	public void setChargeMoney(BigDecimal chargeMoney) {
		this.chargeMoney = chargeMoney;
	}

	public Integer getChargePayment() {
		return chargePayment;
	}

	public void setChargePayment(Integer chargePayment) {
		this.chargePayment = chargePayment;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCashierId() {
		return cashierId;
	}

	public void setCashierId(Integer cashierId) {
		this.cashierId = cashierId;
	}

	public String getCashierName() {
		return cashierName;
	}

	public void setCashierName(String cashierName) {
		this.cashierName = cashierName;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	
	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getCouponId() {
		return couponId;
	}

	public void setCouponId(Integer couponId) {
		this.couponId = couponId;
	}

	public String getProductNames() {
		return productNames;
	}

	public void setProductNames(String productNames) {
		this.productNames = productNames;
	}
	
	/**
	 * Full parse of a JSON array. An exception at any element silently stops the loop and returns
	 * the trades parsed so far, so a failure partway through gives a shorter list rather than
	 * null.
	 */
	public static List<Trade> getListFromJson(String json) {
		List<Trade> trades = new ArrayList<Trade>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i ++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Trade trade = getFromJSONObject(jsonObject);
				trades.add(trade);
			}
		} catch (Exception e) {
		}
		return trades;
	}
	
	/**
	 * Same loop as getListFromJson, but it goes through the summary parser, so trade items, charge
	 * data and the money fields other than money stay unset.
	 */
	public static List<Trade> getSimpleListFromJson(String json) {
		List<Trade> trades = new ArrayList<Trade>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i ++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Trade trade = getSimpleFromJSONObject(jsonObject);
				trades.add(trade);
			}
		} catch (Exception e) {
		}
		return trades;
	}
	
	/**
	 * Returns null when the text is not a JSON object or reading any field throws, including
	 * failures inside the trade item loop.
	 */
	public static Trade getFromJson(String json) {
		Trade trade = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			trade = getFromJSONObject(jsonObject);
		} catch (Exception e) {
		}
		return trade;
	}
	
	/**
	 * Reads only the fields a summary needs; the cashier, charge, signature and trade item fields
	 * stay null.
	 */
	private static Trade getSimpleFromJSONObject(JSONObject jsonObject) {
		Trade trade = new Trade();
		trade.setId(Strings.getInt(jsonObject, "id"));
		trade.setCustomerName(Strings.getString(jsonObject, "customer_name"));
		trade.setTime(Strings.getDateTime(jsonObject, "time"));
		trade.money = Strings.getMoney(jsonObject, "money");
		trade.tradeType = Strings.getInt(jsonObject, "trade_type");
		trade.tradeTypeName = Strings.getString(jsonObject, "trade_type_name");
		// org.json's isNull is true both for a missing key and for an explicit null, so
		// productNames is never null after this step and callers can display or concatenate it
		// directly.
		if (! jsonObject.isNull("product_names")) {
			trade.setProductNames(Strings.getString(jsonObject, "product_names"));
		} else {
			trade.setProductNames("");
		}
		return trade;
	}

	/**
	 * Builds the full trade. cashierId and couponId are not read here and stay null.
	 */
	private static Trade getFromJSONObject(JSONObject jsonObject) {
		Trade trade = new Trade();
		trade.setId(Strings.getInt(jsonObject, "id"));
		trade.setCashierName(Strings.getString(jsonObject, "cashier_name"));
		trade.setCustomerName(Strings.getString(jsonObject, "customer_name"));
		trade.tradeType = Strings.getInt(jsonObject, "trade_type");
		trade.tradeTypeName = Strings.getString(jsonObject, "trade_type_name");
		trade.setTime(Strings.getDateTime(jsonObject, "time"));

		trade.money = Strings.getMoney(jsonObject, "money");
		trade.depositMoney = Strings.getMoney(jsonObject, "deposit_money");
		trade.couponMoney = Strings.getMoney(jsonObject, "coupon_money");
		trade.freeMoney = Strings.getMoney(jsonObject, "free_money");
		trade.oweMoney = Strings.getMoney(jsonObject, "owe_money");

		trade.setChargeMoney(Strings.getMoney(jsonObject, "charge_money"));

		trade.setChargePaymentName(Strings.getString(jsonObject, "charge_payment_method_name"));
		trade.setChargePayment(Strings.getInt(jsonObject, "charge_payment_method"));

		trade.setLargeSignature(Strings.getString(jsonObject, "large_signature"));

		// Turns each element of trade_items into a TradeItem. Elements for which Strings.getJson
		// gives null are skipped rather than stored, so the list can be shorter than the JSON
		// array. For example, a three-element array whose middle entry yields null produces two
		// items in their original order.
		List<TradeItem> tradeItems = new LinkedList<TradeItem>();
		JSONArray array = Strings.getArray(jsonObject,"trade_items");
		for (int i = 0; i < array.length(); i ++) {
			JSONObject json = Strings.getJson(array, i);
			if (json == null) continue;
			TradeItem tradeItem = TradeItem.getFromJSONObject(json);
			tradeItems.add(tradeItem);
		}
		trade.tradeItems = tradeItems;
		return trade;
	}

}
