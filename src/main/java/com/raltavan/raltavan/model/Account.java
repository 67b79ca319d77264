/*
 * A serializable record of one transaction that moves in two directions. toMap flattens the
 * editable fields into form parameters keyed as account[...] for sending, and the static parsers
 * build instances from JSON text. getListFromJson and getFromJson share the full mapping in
 * getFromJSONObject, while getSimpleListFromJson uses the lighter getSimpleJSONObject, which also
 * reads customer_id and reads some keys only when present. All parsers swallow exceptions, so
 * callers get a partial list or null instead of an error. Fields are boxed values that stay null
 * until a setter or parser assigns them.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Codes for accountType; a debit entry carries its sub-type in debitType and a credit entry in
	 * creditType.
	 */
	public static final int ACCOUNT_TYPE_DEBIT = 0;// 借
	public static final int ACCOUNT_TYPE_CREDIT = 1;// 贷

	/**
	 * Debit sub-types for debitType, numbered 0 to 3.
	 */
	public static final int ACCOUNT_DEBIT_TYPE_CHARGE = 0;// 收现
	public static final int ACCOUNT_DEBIT_TYPE_REPAY = 1;// 还欠款
	public static final int ACCOUNT_DEBIT_TYPE_REFUND = 2;// 退款
	public static final int ACCOUNT_DEBIT_TYPE_TRADE_CHARGE = 3;// 创建交易
	
	/**
	 * Credit sub-types for creditType; the codes run 0, 1, 2 and then 4, so code that switches
	 * over them must not assume a continuous range.
	 */
	public static final int ACCOUNT_CREDIT_TYPE_CARD = 0;// 划卡
	public static final int ACCOUNT_CREDIT_TYPE_PRODUCT = 1;// 销售商品
	public static final int ACCOUNT_CREDIT_TYPE_OWE = 2;// 欠款
	public static final int ACCOUNT_CREDIT_RETURN_CARD = 4;// 退划卡

	/**
	 * Codes for paymentMethod, which toMap sends as account[payment_method]; the readable label
	 * arrives separately in paymentMethodName.
	 */
	public static final int PAYMENT_METHOD_CASH = 0;// 现金
	public static final int PAYMENT_METHOD_BANK_CARD = 1;// 银行卡

	/**
	 * Both parsers read it from id, but toMap never sends it.
	 */
	private Integer id;
	/************
	 * param *************
	 ************/
	private Integer cashierId;
	/**
	 * Read only by getSimpleJSONObject, yet toMap always puts it, so an instance built with the
	 * full parser carries null under account[customer_id] unless the caller sets it.
	 */
	private Integer customerId;
	/**
	 * Only reachable through its getter and setter; neither parser nor toMap touches it.
	 */
	private Integer customerUserId;
	private Integer accountType; // 1=>贷，0借
	private Integer debitType; // 0收现，1还欠款
	private Integer creditType;// 0划卡，1销售商品，2欠款
	/**
	 * Set only by getSimpleJSONObject and only when trade_id is present; otherwise it stays null.
	 */
	private Integer tradeId;// 交易单号
	private Date time;
	/**
	 * Read by both parsers from trade_money but, unlike money, not sent by toMap.
	 */
	private BigDecimal tradeMoney;
	private BigDecimal money;
	/**
	 * The three current discounts are sent by toMap and read by the full parser; the simple parser
	 * leaves them null.
	 */
	private Integer serviceDiscount;// 服务折扣
	private Integer itemDiscount;// 产品折扣
	private Integer cardDiscount;// 卡折扣
	/**
	 * The last* discounts are read only by the full parser and never sent, so changing them has no
	 * effect on what toMap produces.
	 */
	private Integer lastItemDiscount;// 客户以前的折扣
	private Integer lastServiceDiscount;
	private Integer lastCardDiscount;
	/**
	 * Read by both parsers and sent by toMap as account[owe_money].
	 */
	private BigDecimal oweMoney;
	/**
	 * Sent by toMap but set by no parser, so the caller must assign it before building the map.
	 */
	private Integer relatedAccountId;
	/**
	 * Set only by getSimpleJSONObject when card_id is present.
	 */
	private Integer cardId;
	private Integer paymentMethod;
	private String note; // 备注
	/**
	 * Read by both parsers from large_signature but never sent; toMap attaches a signature as a
	 * File instead.
	 */
	private String largeSignature; // 大签名

	/************
	 * view *************
	 ************/
	private String cashierName;
	private String customerName;
	private String accountTypeName;
	private String paymentMethodName; // 付款方式
	/**
	 * Employee ids are sent by toMap but filled by no parser. Names come only from the full parser
	 * and are never sent. Rates are both read by the full parser and sent by toMap.
	 */
	private Integer employee1Id;
	private String employee1Name;
	private Integer employee1Rate;
	private Integer employee2Id;
	private String employee2Name;
	private Integer employee2Rate;
	private Integer employee3Id;
	private String employee3Name;
	private Integer employee3Rate;

	public BigDecimal getTradeMoney() {
		return tradeMoney;
	}

	public void setTradeMoney(BigDecimal tradeMoney) {
		this.tradeMoney = tradeMoney;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLargeSignature() {
		return largeSignature;
	}

	public void setLargeSignature(String largeSignature) {
		this.largeSignature = largeSignature;
	}

	public String getAccountTypeName() {
		return accountTypeName;
	}

	public void setAccountTypeName(String accountTypeName) {
		this.accountTypeName = accountTypeName;
	}

	public Integer getCardId() {
		return cardId;
	}

	public void setCardId(Integer cardId) {
		this.cardId = cardId;
	}

	public Integer getTradeId() {
		return tradeId;
	}

	public void setTradeId(Integer tradeId) {
		this.tradeId = tradeId;
	}

	public BigDecimal getOweMoney() {
		return oweMoney;
	}

	public void setOweMoney(BigDecimal oweMoney) {
		this.oweMoney = oweMoney;
	}

	public Integer getRelatedAccountId() {
		return relatedAccountId;
	}

	public void setRelatedAccountId(Integer relatedAccountId) {
		this.relatedAccountId = relatedAccountId;
	}

	public Integer getEmployee1Id() {
		return employee1Id;
	}

	public void setEmployee1Id(Integer employee1Id) {
		this.employee1Id = employee1Id;
	}

	public String getCashierName() {
		return cashierName;
	}

	public void setCashierName(String cashierName) {
		this.cashierName = cashierName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getPaymentMethodName() {
		return paymentMethodName;
	}

	public void setPaymentMethodName(String paymentMethodName) {
		this.paymentMethodName = paymentMethodName;
	}

	public String getEmployee1Name() {
		return employee1Name;
	}

	public void setEmployee1Name(String employee1Name) {
		this.employee1Name = employee1Name;
	}

	public String getEmployee2Name() {
		return employee2Name;
	}

	public void setEmployee2Name(String employee2Name) {
		this.employee2Name = employee2Name;
	}

	public String getEmployee3Name() {
		return employee3Name;
	}

	public void setEmployee3Name(String employee3Name) {
		this.employee3Name = employee3Name;
	}

	public Integer getEmployee2Id() {
		return employee2Id;
	}

	public void setEmployee2Id(Integer employee2Id) {
		this.employee2Id = employee2Id;
	}

	public Integer getEmployee3Id() {
		return employee3Id;
	}

	public void setEmployee3Id(Integer employee3Id) {
		this.employee3Id = employee3Id;
	}

	public Integer getEmployee3Rate() {
		return employee3Rate;
	}

	public void setEmployee3Rate(Integer employee3Rate) {
		this.employee3Rate = employee3Rate;
	}

	public Integer getEmployee2Rate() {
		return employee2Rate;
	}

	public void setEmployee2Rate(Integer employee2Rate) {
		this.employee2Rate = employee2Rate;
	}

	public Integer getEmployee1Rate() {
		return employee1Rate;
	}

	public void setEmployee1Rate(Integer employee1Rate) {
		this.employee1Rate = employee1Rate;
	}

	public Integer getLastItemDiscount() {
		return lastItemDiscount;
	}

	public void setLastItemDiscount(Integer lastItemDiscount) {
		this.lastItemDiscount = lastItemDiscount;
	}

	public Integer getLastServiceDiscount() {
		return lastServiceDiscount;
	}

	public void setLastServiceDiscount(Integer lastServiceDiscount) {
		this.lastServiceDiscount = lastServiceDiscount;
	}

	public Integer getLastCardDiscount() {
		return lastCardDiscount;
	}

	public void setLastCardDiscount(Integer lastCardDiscount) {
		this.lastCardDiscount = lastCardDiscount;
	}

	public Integer getCardDiscount() {
		return cardDiscount;
	}

	public void setCardDiscount(Integer cardDiscount) {
		this.cardDiscount = cardDiscount;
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

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getCustomerUserId() {
		return customerUserId;
	}

	public void setCustomerUserId(Integer customerUserId) {
		this.customerUserId = customerUserId;
	}

	public Integer getAccountType() {
		return accountType;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}

	public Integer getDebitType() {
		return debitType;
	}

	public void setDebitType(Integer debitType) {
		this.debitType = debitType;
	}

	public Integer getCreditType() {
		return creditType;
	}

	public void setCreditType(Integer creditType) {
		this.creditType = creditType;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public Integer getServiceDiscount() {
		return serviceDiscount;
	}

	public void setServiceDiscount(Integer serviceDiscount) {
		this.serviceDiscount = serviceDiscount;
	}

	public Integer getItemDiscount() {
		return itemDiscount;
	}

	public void setItemDiscount(Integer itemDiscount) {
		this.itemDiscount = itemDiscount;
	}

	public Integer getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(Integer paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * 封装account
	 * 
	 * @param file
	 *            签名
	 */
	public HashMap<String, Object> toMap(File file) {
		// Every key is put even when its value is null, since HashMap accepts null values, so the
		// map always holds the same sixteen account keys.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account[customer_id]", getCustomerId());
		params.put("account[item_discount]", getItemDiscount());
		params.put("account[service_discount]", getServiceDiscount());
		params.put("account[card_discount]", getCardDiscount());
		params.put("account[money]", getMoney());
		params.put("account[owe_money]", getOweMoney());
		params.put("account[payment_method]", getPaymentMethod());
		params.put("account[related_account_id]", getRelatedAccountId());
		params.put("account[debit_type]", getDebitType());
		params.put("account[employee1_id]", getEmployee1Id());
		params.put("account[employee2_id]", getEmployee2Id());
		params.put("account[employee3_id]", getEmployee3Id());
		params.put("account[employee1_rate]", getEmployee1Rate());
		params.put("account[employee2_rate]", getEmployee2Rate());
		params.put("account[employee3_rate]", getEmployee3Rate());
		params.put("account[note]", getNote());
		// The file goes under file[] only when given, so a null file leaves that key out instead
		// of mapping it to null.
		if (file != null) {
			params.put("file[]", file);
		}
		return params;
	}

	/**
	 * JSONArray转换为list
	 * 
	 * @param str
	 * @return
	 */
	public static List<Account> getListFromJson(String str) {
		// Accounts are appended as they are parsed. If the text is not an array the list is empty,
		// and if an element fails partway the accounts before it are still returned while the
		// exception is discarded.
		List<Account> accounts = new ArrayList<Account>();
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Account account = getFromJSONObject(json);
				accounts.add(account);
			}
		} catch (Exception e) {
		}
		return accounts;
	}

	/**
	 * jsonObject转换为account
	 * 
	 * @param str
	 * @return
	 */
	public static Account getFromJson(String str) {
		// Stays null if the text is not a JSON object or the mapping throws, since the catch is
		// empty.
		Account account = null;
		try {
			JSONObject json = new JSONObject(str);
			account = getFromJSONObject(json);
		} catch (Exception e) {
		}
		return account;
	}

	/**
	 * Full mapping shared by getListFromJson and getFromJson. It reads names, discounts and
	 * employee rates but not customer_id, card_id or trade_id, so those fields stay null.
	 */
	private static Account getFromJSONObject(JSONObject json) {
		Account account = new Account();
		account.setId(Strings.getInt(json, "id"));
		account.setCashierName(Strings.getString(json, "cashier_name"));
		account.setCustomerName(Strings.getString(json, "customer_name"));
		account.setAccountType(Strings.getInt(json, "account_type"));
		account.setDebitType(Strings.getInt(json, "debit_type"));
		account.setCreditType(Strings.getInt(json, "credit_type"));
		account.setAccountTypeName(Strings.getString(json, "account_type_name"));
		// Read as a date-time, unlike Analyze, which reads its date through Strings.getDate.
		account.setTime(Strings.getDateTime(json, "time"));
		account.setTradeMoney(Strings.getMoney(json, "trade_money"));
		account.setMoney(Strings.getMoney(json, "money"));
		account.setPaymentMethodName(Strings.getString(json,
				"payment_method_name"));
		account.setServiceDiscount(Strings.getInt(json, "service_discount"));
		account.setItemDiscount(Strings.getInt(json, "item_discount"));
		account.setCardDiscount(Strings.getInt(json, "card_discount"));
		account.setLastServiceDiscount(Strings.getInt(json,
				"last_service_discount"));
		account.setLastItemDiscount(Strings.getInt(json, "last_item_discount"));
		account.setLastCardDiscount(Strings.getInt(json, "last_card_discount"));
		account.setEmployee1Name(Strings.getString(json, "employee1_name"));
		account.setEmployee1Rate(Strings.getInt(json, "employee1_rate"));
		account.setEmployee2Name(Strings.getString(json, "employee2_name"));
		account.setEmployee2Rate(Strings.getInt(json, "employee2_rate"));
		account.setEmployee3Name(Strings.getString(json, "employee3_name"));
		account.setEmployee3Rate(Strings.getInt(json, "employee3_rate"));
		account.setOweMoney(Strings.getMoney(json, "owe_money"));
		account.setLargeSignature(Strings.getString(json, "large_signature"));
		account.setNote(Strings.getString(json, "note"));
		return account;
	}

	/**
	 * Same loop and failure behaviour as getListFromJson, but each element goes through the
	 * lighter getSimpleJSONObject.
	 */
	public static List<Account> getSimpleListFromJson(String str) {
		List<Account> accounts = new ArrayList<Account>();
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Account account = getSimpleJSONObject(json);
				accounts.add(account);
			}
		} catch (Exception e) {
		}
		return accounts;
	}

	/**
	 * Reads the summary fields unconditionally, but the optional keys only behind has(). An absent
	 * account_type, account_type_name, card_id or trade_id therefore leaves that field null
	 * without calling Strings at all.
	 */
	public static Account getSimpleJSONObject(JSONObject json) {
		Account account = new Account();
		account.setId(Strings.getInt(json, "id"));
		account.setCustomerId(Strings.getInt(json, "customer_id"));
		account.setCustomerName(Strings.getString(json, "customer_name"));
		account.setTime(Strings.getDateTime(json, "time"));
		account.setMoney(Strings.getMoney(json, "money"));
		account.setTradeMoney(Strings.getMoney(json, "trade_money"));
		account.setOweMoney(Strings.getMoney(json, "owe_money"));
		account.setCreditType(Strings.getInt(json, "credit_type"));
		account.setDebitType(Strings.getInt(json, "debit_type"));
		if (json.has("account_type")) {
			account.setAccountType(Strings.getInt(json, "account_type"));
		}
		if (json.has("account_type_name")) {
			account.setAccountTypeName(Strings.getString(json,
					"account_type_name"));
		}
		if (json.has("card_id")) {
			account.setCardId(Strings.getInt(json, "card_id"));
		}
		if (json.has("trade_id")) {
			account.setTradeId(Strings.getInt(json, "trade_id"));
		}
		account.setLargeSignature(Strings.getString(json, "large_signature"));
		account.setNote(Strings.getString(json, "note"));
		return account;
	}
}
