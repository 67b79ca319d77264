/*
 * Represents a coupon together with the trades it was spent on, and converts it in both
 * directions. The JSON parsers build coupons through getFromJSONObject, which hands any nested
 * trades array to CouponItem's list parser. toParams flattens one coupon into a map of bracketed
 * keys such as coupon[money]. Parse errors are caught and dropped, giving an empty or shortened
 * list or a null coupon.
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

public class Coupon implements Serializable {
	private static final long serialVersionUID = -6378572372101511339L;
	
	private Integer Id;
	private Integer customerId;
	private String customerName;
	private Integer couponTypeId;
	private BigDecimal money;
	/**
	 * Primitive, so it reads false when the JSON has no used key and when a coupon is built
	 * directly.
	 */
	private boolean used;
	private Date usedTime;
	private Date expiredDate;
	private String couponTypeName;
	private String customerMobile;
	private String customerSmallAvatar;
	private Date createdAt;
	
	private List<CouponItem> lstCouponItem; // 消费项目列表
	private BigDecimal totalMoney;
	private String cashierName;// 出纳姓名
	private String note;
	private Integer kind;// 优惠劵类型 0:红包卡 1:金额卡 2:项目卡
	
	/**
	 * Codes for kind. setKind and the parser accept any Integer, including values outside 0 to 2.
	 */
	public static final int COUPON_KIND_RED_PACKET=0;
	public static final int COUPON_KIND_CASH=1;
	public static final int COUPON_KIND_PRODUCT=2;
	
	public List<CouponItem> getLstCouponItem() {
		return lstCouponItem;
	}

	public void setLstCouponItem(List<CouponItem> lstCouponItem) {
		this.lstCouponItem = lstCouponItem;
	}

	public BigDecimal getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getCashierName() {
		return cashierName;
	}

	public void setCashierName(String cashierName) {
		this.cashierName = cashierName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getKind() {
		return kind;
	}

	public void setKind(Integer kind) {
		this.kind = kind;
	}


	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getCustomerSmallAvatar() {
		return customerSmallAvatar;
	}

	public void setCustomerSmallAvatar(String customerSmallAvatar) {
		this.customerSmallAvatar = customerSmallAvatar;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public void setCustomerMobile(String customerMobile) {
		this.customerMobile = customerMobile;
	}

	public String getCouponTypeName() {
		return couponTypeName;
	}

	public void setCouponTypeName(String couponTypeName) {
		this.couponTypeName = couponTypeName;
	}

	public Integer getId() {
		return Id;
	}

	public void setId(Integer id) {
		Id = id;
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

	public Integer getCouponTypeId() {
		return couponTypeId;
	}

	public void setCouponTypeId(Integer couponTypeId) {
		this.couponTypeId = couponTypeId;
	}
	
	
	public BigDecimal getMoney() {
		return money;
	}
	
	public void setMoney(BigDecimal money) {
		this.money = money;
	}
	
	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public Date getUsedTime() {
		return usedTime;
	}
	
	public void setUsedTime(Date usedTime) {
		this.usedTime = usedTime;
	}
	
	public Date getExpiredDate() {
		return expiredDate;
	}
	
	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	/**
	 * The returned list is never null. Text that is not an array gives an empty list. A failure
	 * reading element i stops the loop, so only the coupons before index i are returned.
	 */
	public static List<Coupon> getListFromJson(String json) {
		List<Coupon> coupons = new ArrayList<Coupon>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				Coupon coupon = Coupon.getFromJSONObject(jsonArray
						.getJSONObject(i));
				coupons.add(coupon);
			}
		} catch (Exception e) {
		}
		return coupons;
	}

	/**
	 * Returns null when the text is not a JSON object or mapping throws.
	 */
	public static Coupon getFromJson(String json) {
		Coupon coupon = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			coupon = Coupon.getFromJSONObject(jsonObject);
		} catch (Exception e) {
		}
		return coupon;

	}

	/**
	 * Keys guarded by has() keep their field defaults when absent. Unguarded keys such as
	 * expired_date and kind always go through the Strings helpers, whose result for a missing key
	 * then decides the field.
	 */
	private static Coupon getFromJSONObject(JSONObject jsonObject) {
		Coupon coupon = new Coupon();
		coupon.setId(Strings.getInt(jsonObject, "id"));
		if (jsonObject.has("customer_id")) {
			coupon.setCustomerId(Strings.getInt(jsonObject, "customer_id"));
		}
		coupon.setCustomerName(Strings.getString(jsonObject, "customer_name"));
		coupon.setMoney(Strings.getMoney(jsonObject, "money"));
		if(jsonObject.has("coupon_type_id"))
			coupon.setCouponTypeId(Strings.getInt(jsonObject, "coupon_type_id"));
		coupon.setCouponTypeName(Strings.getString(jsonObject, "coupon_type_name"));

		if (jsonObject.has("used"))
			coupon.setUsed(Strings.getBool(jsonObject, "used"));
		// used_time is read with getDate and created_at with getDateTime, so the two timestamps go
		// through different helpers.
		if (jsonObject.has("used_time"))
			coupon.setUsedTime(Strings.getDate(jsonObject, "used_time"));
		
		if(jsonObject.has("created_at"))
			coupon.setCreatedAt(Strings.getDateTime(jsonObject, "created_at"));
		
		//初始化使用优惠劵的信息
		if(jsonObject.has("trades")) {
			// Set only when the JSON has trades. Otherwise lstCouponItem stays null rather than
			// empty, so readers must check for null.
			coupon.setLstCouponItem(CouponItem.getListFromJsonArray(Strings.getArray(jsonObject, "trades")));
		}
		
		coupon.setExpiredDate(Strings.getDate(jsonObject, "expired_date"));
		
		coupon.setNote(Strings.getString(jsonObject, "note"));
		coupon.setCashierName(Strings.getString(jsonObject, "cashier_name"));
		coupon.setTotalMoney(Strings.getMoney(jsonObject, "total_money"));
		coupon.setKind(Strings.getInt(jsonObject, "kind"));
		
		// isNull is true both for an absent key and for an explicit JSON null, so either case
		// leaves mobile and avatar null without calling the helper.
		if(!jsonObject.isNull("customer_mobile"))
			coupon.setCustomerMobile(Strings.getString(jsonObject, "customer_mobile"));
		if(!jsonObject.isNull("customer_small_avatar"))
			coupon.setCustomerSmallAvatar(Strings.getString(jsonObject, "customer_small_avatar"));
			
		return coupon;
	}
	
	/**
	 * Sends only customer id, money, expiry, kind and note; id, used state and items are left out.
	 * Null fields go in as null values, which HashMap accepts.
	 */
	public static Map<String, Object> toParams(Coupon coupon) {
		Map<String, Object> param = new HashMap<String, Object>();

		param.put("coupon[customer_id]", coupon.customerId);
		param.put("coupon[money]", coupon.money);
		// Only the expiry Date is turned into text, by Strings.textDate. The other values stay as
		// Java objects, so whatever encodes the map decides their text form.
		param.put("coupon[expired_date]", Strings.textDate(coupon.expiredDate));
		
		param.put("coupon[kind]", coupon.getKind());
		param.put("coupon[note]", coupon.getNote());
		return param;
	}
}
