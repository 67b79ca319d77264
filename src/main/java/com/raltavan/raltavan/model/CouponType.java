/*
 * Models a coupon template with a title, total count, money and description, and moves it between
 * JSON and request parameters. Both the list and single-object parsers go through
 * getFromJSONObject. toParams works the other way and sends only the four editable fields. id and
 * couponsCount have no setters and are filled only from parsed JSON.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包（代金券模板）
 */
public class CouponType implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String title;
	private Integer count;// 总数
	private BigDecimal money;
	private String description;
	private Integer couponsCount;// 被领取数

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getCouponsCount() {
		return couponsCount;
	}

	public static Map<String, Object> toParams(CouponType couponType) {
		// couponType must be non-null; keys use the coupon_type[...] form, and null fields are
		// stored as null values because HashMap accepts them.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("coupon_type[title]", couponType.title);
		params.put("coupon_type[count]", couponType.count);
		params.put("coupon_type[money]", couponType.money);
		params.put("coupon_type[description]", couponType.description);
		return params;
	}

	public static List<CouponType> getListFromJson(String json) {
		List<CouponType> list = new ArrayList<CouponType>();
		// A string that does not parse gives an empty list; a failing element keeps the ones
		// before it.
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static CouponType getFromJson(String json) {
		CouponType couponType = null;
		// Returns null when the string is not a JSON object or the field mapping throws.
		try {
			couponType = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return couponType;
	}

	private static CouponType getFromJSONObject(JSONObject json) {
		CouponType couponType = new CouponType();
		couponType.id = Strings.getInt(json, "id");
		couponType.title = Strings.getString(json, "title");
		couponType.count = Strings.getInt(json, "count");
		couponType.money = Strings.getMoney(json, "money");
		couponType.description = Strings.getString(json, "description");
		couponType.couponsCount = Strings.getInt(json, "coupons_count");
		return couponType;
	}
}
