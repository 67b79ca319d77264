/*
 * Describes a transaction that used a coupon, with the coupon amount, product names and time, and
 * builds a list of these from a JSON array. The class is Serializable, so instances can travel
 * wherever Java serialization is used.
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

/**
 * 使用优惠券的交易
 */
public class CouponItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;// 交易id
	private BigDecimal couponMoney;
	private String productNames;
	private Date time;

	public Integer getId() {
		return id;
	}

	public BigDecimal getCouponMoney() {
		return couponMoney;
	}

	public String getProductNames() {
		return productNames;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * 出错时返回已解析的部分
	 */
	public static List<CouponItem> getListFromJsonArray(JSONArray array) {
		List<CouponItem> list = new ArrayList<CouponItem>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// An item is added only after all four fields are read, so a failing element is
				// left out entirely.
				CouponItem item = new CouponItem();
				item.id = Strings.getInt(json, "id");
				item.couponMoney = Strings.getMoney(json, "coupon_money");
				item.productNames = Strings.getString(json, "product_names");
				item.time = Strings.getDateTime(json, "time");
				list.add(item);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
