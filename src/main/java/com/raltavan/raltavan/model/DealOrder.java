/*
 * Flattens a group-buy order into the deal's id and title, the buying customer's name, mobile and
 * avatar, and the creation time, and parses lists of these from a JSON array string. There is no
 * single-object parser or setter, so instances come only from getListFromJson.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团购订单
 */
public class DealOrder {

	private Integer id;
	private Integer dealId;
	private String dealTitle;
	private String customerName;
	private String customerMobile;
	private String customerSmallAvatar;
	private Date createdAt;

	public Integer getId() {
		return id;
	}

	public Integer getDealId() {
		return dealId;
	}

	public String getDealTitle() {
		return dealTitle;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public String getCustomerSmallAvatar() {
		return customerSmallAvatar;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public static List<DealOrder> getListFromJson(String json) {
		List<DealOrder> list = new ArrayList<DealOrder>();
		try {
			// Every field is read before the order is added, so a failing element is dropped and
			// parsing stops there, returning the orders before it; a string that is not an array
			// gives an empty list.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				DealOrder order = new DealOrder();
				order.id = Strings.getInt(jsonObject, "id");
				order.dealId = Strings.getInt(jsonObject, "deal_id");
				order.dealTitle = Strings.getString(jsonObject, "deal_title");
				order.customerName = Strings.getString(jsonObject, "customer_name");
				order.customerMobile = Strings.getString(jsonObject, "customer_mobile");
				order.customerSmallAvatar = Strings.getString(jsonObject, "customer_small_avatar");
				order.createdAt = Strings.getDateTime(jsonObject, "created_at");
				list.add(order);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
