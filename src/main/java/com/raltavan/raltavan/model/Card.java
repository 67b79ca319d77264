/*
 * A course card that adds product, count, pricing, commission and return details to the trade
 * fields inherited from BaseTrade. The card comes from JSON through getFromJSONObject, alone or in
 * a list, with its trade_items. toParams turns a card into card[...] form fields for sending,
 * using only the first trade item's employees. listToMap indexes a loaded list by id.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 疗程卡
 */
public class Card extends BaseTrade implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer customerId;
	private String customerName;
	private Integer couponId;
	private Integer productId;
	private String productName;
	private Integer categoryId;
	private Integer productDuration;// 项目时长（分钟）
	private BigDecimal price;
	private Integer count;// 总次数
	private Integer remainCount;// 剩余次数
	private Integer discount;
	private BigDecimal unitMoney;// 单次金额
	private BigDecimal commissionRate;
	private BigDecimal handworkMoney;// 单次手工费
	private Date time;
	private String cashierName;
	private boolean returned;// 是否已退卡
	private String largeReturnSignature;// 退卡签名

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public void setCouponId(Integer couponId) {
		this.couponId = couponId;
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

	public Integer getProductDuration() {
		return productDuration;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(Integer remainCount) {
		this.remainCount = remainCount;
	}

	public Integer getDiscount() {
		return discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public BigDecimal getUnitMoney() {
		return unitMoney;
	}

	public BigDecimal getCommissionRate() {
		return commissionRate;
	}

	public void setCommissionRate(BigDecimal commissionRate) {
		this.commissionRate = commissionRate;
	}

	public BigDecimal getHandworkMoney() {
		return handworkMoney;
	}

	public void setHandworkMoney(BigDecimal handworkMoney) {
		this.handworkMoney = handworkMoney;
	}

	public Date getTime() {
		return time;
	}

	public String getCashierName() {
		return cashierName;
	}

	public boolean isReturned() {
		return returned;
	}

	public void setReturned(boolean returned) {
		this.returned = returned;
	}

	public String getLargeReturnSignature() {
		return largeReturnSignature;
	}

	/**
	 * A later card with the same id overwrites an earlier one. A null id is allowed, because
	 * HashMap takes a null key.
	 */
	public static Map<Integer, Card> listToMap(List<Card> list) {
		Map<Integer, Card> map = new HashMap<Integer, Card>();
		for (Card card : list) {
			map.put(card.getId(), card);
		}
		return map;
	}

	/**
	 * card[...] 表单；员工取第一条明细，file 为签名
	 */
	public static Map<String, Object> toParams(Card card, File file) {
		// Unset fields are put as null values; how they are sent depends on the code that posts
		// the map.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("card[customer_id]", card.customerId);
		params.put("card[coupon_id]", card.couponId);
		params.put("card[product_id]", card.productId);
		params.put("card[category_id]", card.categoryId);
		params.put("card[product_name]", card.productName);
		params.put("card[price]", card.price);
		params.put("card[count]", card.count);
		params.put("card[discount]", card.discount);
		// The money and the deposit, coupon, free and owe amounts below, along with tradeType, are
		// inherited from BaseTrade.
		params.put("card[money]", card.money);
		params.put("card[commission_rate]", card.commissionRate);
		params.put("card[handwork_money]", card.handworkMoney);
		params.put("card[trade_type]", card.tradeType);
		params.put("card[deposit_money]", card.depositMoney);
		params.put("card[coupon_money]", card.couponMoney);
		params.put("card[free_money]", card.freeMoney);
		params.put("card[owe_money]", card.oweMoney);
		// Only the first item's three employees and their rates are sent; any other items are not
		// included in the form.
		if (card.tradeItems != null && card.tradeItems.size() > 0) {
			TradeItem item = card.tradeItems.get(0);
			params.put("card[employee1_id]", item.getEmployee1Id());
			params.put("card[employee1_rate]", item.getEmployee1Rate());
			params.put("card[employee2_id]", item.getEmployee2Id());
			params.put("card[employee2_rate]", item.getEmployee2Rate());
			params.put("card[employee3_id]", item.getEmployee3Id());
			params.put("card[employee3_rate]", item.getEmployee3Rate());
		}
		// The signature file is added under "file[]" only when one is given, so a card without a
		// signature sends no file field.
		if (file != null) {
			params.put("file[]", file);
		}
		return params;
	}

	/**
	 * This never returns null; a failure at any element keeps the cards parsed before it and drops
	 * the rest.
	 */
	public static List<Card> getListFromJson(String json) {
		List<Card> list = new ArrayList<Card>();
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
	 * This returns null when the JSON or any field fails to parse, so callers must check for null.
	 */
	public static Card getFromJson(String json) {
		Card card = null;
		try {
			card = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return card;
	}

	/**
	 * A malformed trade_items element throws out of here; both public parsers catch that.
	 */
	private static Card getFromJSONObject(JSONObject json) throws Exception {
		Card card = new Card();
		card.id = Strings.getInt(json, "id");
		card.customerId = Strings.getInt(json, "customer_id");
		card.customerName = Strings.getString(json, "customer_name");
		card.productId = Strings.getInt(json, "product_id");
		card.productName = Strings.getString(json, "product_name");
		card.categoryId = Strings.getInt(json, "category_id");
		card.productDuration = Strings.getInt(json, "product_duration");
		card.price = Strings.getMoney(json, "price");
		card.count = Strings.getInt(json, "count");
		card.remainCount = Strings.getInt(json, "remain_count");
		card.discount = Strings.getInt(json, "discount");
		card.money = Strings.getMoney(json, "money");
		card.unitMoney = Strings.getMoney(json, "unit_money");
		card.commissionRate = Strings.getMoney(json, "commission_rate");
		card.handworkMoney = Strings.getMoney(json, "handwork_money");
		card.time = Strings.getDateTime(json, "time");
		card.cashierName = Strings.getString(json, "cashier_name");
		card.returned = Strings.getBool(json, "returned");
		card.largeReturnSignature = Strings.getString(json, "large_return_signature");
		// 使用记录，列表接口可不带
		List<TradeItem> tradeItems = new LinkedList<TradeItem>();
		// Without a trade_items key the card gets an empty list, never null, so later size checks
		// are safe.
		if (json.has("trade_items")) {
			JSONArray array = Strings.getArray(json, "trade_items");
			for (int i = 0; i < array.length(); i++) {
				tradeItems.add(TradeItem.getFromJSONObject(array.getJSONObject(i)));
			}
		}
		card.tradeItems = tradeItems;
		return card;
	}
}
