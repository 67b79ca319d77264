/*
 * Models a customer record: profile data, contact numbers, discounts, balances, a linked app
 * account and counts, converted to and from JSON. Single and list parsing both go through
 * getFromJSONObject, which maps snake_case keys one to one onto fields. toBatchParams goes the
 * other way for a batch request and sends only name and mobile. Profile fields the app edits have
 * setters. Ownership, money, discounts, visit times and counts have only getters and are filled
 * from parsed JSON.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顾客
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String customerName;
	private Integer gender;
	private Date birthday;
	private Integer birthdayType;// 1农历
	private Integer bloodType;
	private String bloodTypeName;
	private String mobile;
	private String phone;
	private Integer customerType;
	private String remark;
	private Integer level;
	private Integer shopId;
	private Integer ownerId;// 归属员工
	private String ownerName;
	private String smallAvatar;
	private String middleAvatar;
	private BigDecimal money;// 储值余额
	private BigDecimal oweMoney;// 欠款
	private Integer serviceDiscount;// 服务折扣
	private Integer itemDiscount;// 产品折扣
	private Integer cardDiscount;// 卡折扣
	private Date lastTradeTime;
	private Date lastVisitTime;
	private Integer customerUserId;// 绑定的顾客端账号
	private String customerUserMobile;
	private Integer cardsCount;
	private Integer couponsCount;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Integer getBirthdayType() {
		return birthdayType;
	}

	public void setBirthdayType(Integer birthdayType) {
		this.birthdayType = birthdayType;
	}

	public Integer getBloodType() {
		return bloodType;
	}

	public void setBloodType(Integer bloodType) {
		this.bloodType = bloodType;
	}

	public String getBloodTypeName() {
		return bloodTypeName;
	}

	public void setBloodTypeName(String bloodTypeName) {
		this.bloodTypeName = bloodTypeName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getCustomerType() {
		return customerType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getShopId() {
		return shopId;
	}

	public Integer getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public String getMiddleAvatar() {
		return middleAvatar;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public BigDecimal getOweMoney() {
		return oweMoney;
	}

	public Integer getServiceDiscount() {
		return serviceDiscount;
	}

	public Integer getItemDiscount() {
		return itemDiscount;
	}

	public Integer getCardDiscount() {
		return cardDiscount;
	}

	public Date getLastTradeTime() {
		return lastTradeTime;
	}

	public Date getLastVisitTime() {
		return lastVisitTime;
	}

	public Integer getCustomerUserId() {
		return customerUserId;
	}

	public String getCustomerUserMobile() {
		return customerUserMobile;
	}

	public Integer getCardsCount() {
		return cardsCount;
	}

	public Integer getCouponsCount() {
		return couponsCount;
	}

	/**
	 * customers[i][name|mobile]，i 从0开始
	 */
	public static Map<String, Object> toBatchParams(List<Customer> customers) {
		// Two customers give four keys: customers[0][name], customers[0][mobile],
		// customers[1][name] and customers[1][mobile]. All other fields are ignored, and an empty
		// list gives an empty map.
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < customers.size(); i++) {
			params.put(String.format("customers[%d][name]", i), customers.get(i).customerName);
			params.put(String.format("customers[%d][mobile]", i), customers.get(i).mobile);
		}
		return params;
	}

	public static List<Customer> getListFromJson(String json) {
		List<Customer> list = new ArrayList<Customer>();
		// Parsing stops at the first failing element and keeps the customers before it; a string
		// that is not an array gives an empty list.
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static Customer getFromJson(String json) {
		Customer customer = null;
		// Returns null when the string is not a JSON object or any field read throws, never a
		// half-filled customer, because getFromJSONObject returns only after every field is set.
		try {
			customer = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return customer;
	}

	private static Customer getFromJSONObject(JSONObject json) {
		Customer c = new Customer();
		c.id = Strings.getInt(json, "id");
		// 表单键为 customer[name]
		c.customerName = Strings.getString(json, "name");
		c.gender = Strings.getInt(json, "gender");
		// birthday goes through getDate, while last_trade_time and last_visit_time go through
		// getDateTime; keep each key with its helper when editing.
		c.birthday = Strings.getDate(json, "birthday");
		c.birthdayType = Strings.getInt(json, "birthday_type");
		c.bloodType = Strings.getInt(json, "blood_type");
		c.bloodTypeName = Strings.getString(json, "blood_type_name");
		c.mobile = Strings.getString(json, "mobile");
		c.phone = Strings.getString(json, "phone");
		c.customerType = Strings.getInt(json, "customer_type");
		c.remark = Strings.getString(json, "remark");
		c.level = Strings.getInt(json, "level");
		c.shopId = Strings.getInt(json, "shop_id");
		c.ownerId = Strings.getInt(json, "owner_id");
		c.ownerName = Strings.getString(json, "owner_name");
		c.smallAvatar = Strings.getString(json, "small_avatar");
		c.middleAvatar = Strings.getString(json, "middle_avatar");
		// money and owe_money are read with getMoney into BigDecimal, like the other amounts in
		// this package.
		c.money = Strings.getMoney(json, "money");
		c.oweMoney = Strings.getMoney(json, "owe_money");
		// The three discounts are kept as the integers the JSON gives, with no conversion here.
		c.serviceDiscount = Strings.getInt(json, "service_discount");
		c.itemDiscount = Strings.getInt(json, "item_discount");
		c.cardDiscount = Strings.getInt(json, "card_discount");
		c.lastTradeTime = Strings.getDateTime(json, "last_trade_time");
		c.lastVisitTime = Strings.getDateTime(json, "last_visit_time");
		c.customerUserId = Strings.getInt(json, "customer_user_id");
		c.customerUserMobile = Strings.getString(json, "customer_user_mobile");
		c.cardsCount = Strings.getInt(json, "cards_count");
		c.couponsCount = Strings.getInt(json, "coupons_count");
		return c;
	}
}
