/*
 * Models an appointment that ties together a customer, a serving employee, a product and its
 * category, a card and a time slot, parsed from JSON. Both public parsers use getFromJSONObject,
 * which maps snake_case keys onto fields. The list parser keeps the orders parsed before a
 * failure, and the single parser returns null on one. Fields the app sets when building an
 * appointment have setters, while id, companyId, avatar and oriDuration come only from JSON.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer companyId;
	private Integer shopId;
	private Integer customerId;
	private String customerName;
	private String avatar;// 顾客头像
	private Integer userId;// 服务的员工
	private String userName;
	private Integer productId;
	private String productName;
	private Integer categoryId;
	private String categoryName;
	private Integer cardId;
	private Date startTime;// 预约开始时间
	private Date time;
	private int duration;// 时长（分钟）
	private int oriDuration;
	private String remark;

	public Integer getId() {
		return id;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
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

	public String getAvatar() {
		return avatar;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Integer getCardId() {
		return cardId;
	}

	public void setCardId(Integer cardId) {
		this.cardId = cardId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getOriDuration() {
		return oriDuration;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public static List<Order> getListFromJson(String json) {
		List<Order> list = new ArrayList<Order>();
		try {
			// A string that is not a JSON array gives an empty list; elements after a failing one
			// are not read.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static Order getFromJson(String json) {
		Order order = null;
		try {
			// Returns null when the string is not a JSON object or any field read throws.
			order = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return order;
	}

	private static Order getFromJSONObject(JSONObject json) {
		Order o = new Order();
		o.id = Strings.getInt(json, "id");
		o.companyId = Strings.getInt(json, "company_id");
		o.shopId = Strings.getInt(json, "shop_id");
		o.customerId = Strings.getInt(json, "customer_id");
		o.customerName = Strings.getString(json, "customer_name");
		o.avatar = Strings.getString(json, "avatar");
		o.userId = Strings.getInt(json, "user_id");
		o.userName = Strings.getString(json, "user_name");
		o.productId = Strings.getInt(json, "product_id");
		o.productName = Strings.getString(json, "product_name");
		o.categoryId = Strings.getInt(json, "category_id");
		o.categoryName = Strings.getString(json, "category_name");
		o.cardId = Strings.getInt(json, "card_id");
		// start_time and time are separate keys, each read with getDateTime into its own field.
		o.startTime = Strings.getDateTime(json, "start_time");
		o.time = Strings.getDateTime(json, "time");
		// duration and ori_duration go into primitive int fields, unlike the Integer ids above, so
		// on an Order made with new they read as 0 until set.
		o.duration = Strings.getInt(json, "duration");
		o.oriDuration = Strings.getInt(json, "ori_duration");
		o.remark = Strings.getString(json, "remark");
		return o;
	}
}
