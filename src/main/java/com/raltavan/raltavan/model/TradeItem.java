/*
 * Represents one line of a trade, such as a single purchase, a treatment card or a take-home
 * product, including the employees who share its credit. Instances come from JSON through
 * getFromJSONObject, which is public here so other parsers can call it, or are built through the
 * setters. calculateProductMoney and calculateCardMoney then recompute money from price and
 * discount. The list and single parsers swallow exceptions: the list keeps the items parsed before
 * a failure, and the single parser returns null.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易明细
 */
public class TradeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer tradeId;
	/**
	 * Only 1, 2 and 5 are documented. This class does not check the value and does not use it to
	 * choose which money calculation applies; the caller decides.
	 */
	private Integer tradeItemType;// 1单次消费 2疗程卡 5客装产品
	private Integer cardId;
	private Integer categoryId;
	private Integer productId;
	private String productName;
	private BigDecimal price;
	private Integer count;
	/**
	 * The discount is a whole-number percentage, so 85 means 85% of the price and both money
	 * calculations divide by 100.
	 */
	private Integer discount;// 折扣，100为不打折
	private BigDecimal money;
	private BigDecimal commissionRate;
	private BigDecimal unitHandworkMoney;// 单次手工费
	/**
	 * remainCount has only a setter, and getFromJSONObject does not read it, so it is set only by
	 * code outside this class.
	 */
	private Integer remainCount;// 卡剩余次数
	/**
	 * There are three fixed employee slots, each with an id, name and integer rate. Nothing here
	 * checks that the rates add up to any total.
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
	private Date createdAt;
	private String largeSignature;// 大签名

	/**
	 * 项目/产品：单价 × 数量 × 折扣
	 */
	public void calculateProductMoney() {
		// Price, count and discount must all be set, because unboxing a null Integer or calling
		// multiply on a null price throws NullPointerException. The result is rounded to 2
		// decimals, half-up, and only in the final division. For example, price 88.00, count 3 and
		// discount 85 give 88 × 3 = 264, then × 85 = 22440, then ÷ 100 = 224.40.
		money = price.multiply(new BigDecimal(count)).multiply(new BigDecimal(discount))
				.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
	}

	/**
	 * 疗程卡：卡价 × 折扣，与次数无关
	 */
	public void calculateCardMoney() {
		// Price and discount must be set. Count is not used, so buying a card for more sessions
		// does not change its money. For example, price 1999 and discount 88 give 1999 × 88 =
		// 175912, then ÷ 100 = 1759.12. Price 10.05 at discount 50 gives 5.025, which rounds
		// half-up to 5.03.
		money = price.multiply(new BigDecimal(discount)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
	}

	public Integer getId() {
		return id;
	}

	public Integer getTradeId() {
		return tradeId;
	}

	public Integer getTradeItemType() {
		return tradeItemType;
	}

	public Integer getCardId() {
		return cardId;
	}

	public void setCardId(Integer cardId) {
		this.cardId = cardId;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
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

	public Integer getDiscount() {
		return discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public BigDecimal getCommissionRate() {
		return commissionRate;
	}

	public void setCommissionRate(BigDecimal commissionRate) {
		this.commissionRate = commissionRate;
	}

	public BigDecimal getUnitHandworkMoney() {
		return unitHandworkMoney;
	}

	public void setUnitHandworkMoney(BigDecimal unitHandworkMoney) {
		this.unitHandworkMoney = unitHandworkMoney;
	}

	public void setRemainCount(Integer remainCount) {
		this.remainCount = remainCount;
	}

	public Integer getEmployee1Id() {
		return employee1Id;
	}

	public void setEmployee1Id(Integer employee1Id) {
		this.employee1Id = employee1Id;
	}

	public String getEmployee1Name() {
		return employee1Name;
	}

	public void setEmployee1Name(String employee1Name) {
		this.employee1Name = employee1Name;
	}

	public Integer getEmployee1Rate() {
		return employee1Rate;
	}

	public void setEmployee1Rate(Integer employee1Rate) {
		this.employee1Rate = employee1Rate;
	}

	public Integer getEmployee2Id() {
		return employee2Id;
	}

	public void setEmployee2Id(Integer employee2Id) {
		this.employee2Id = employee2Id;
	}

	public String getEmployee2Name() {
		return employee2Name;
	}

	public void setEmployee2Name(String employee2Name) {
		this.employee2Name = employee2Name;
	}

	public Integer getEmployee2Rate() {
		return employee2Rate;
	}

	public void setEmployee2Rate(Integer employee2Rate) {
		this.employee2Rate = employee2Rate;
	}

	public Integer getEmployee3Id() {
		return employee3Id;
	}

	public void setEmployee3Id(Integer employee3Id) {
		this.employee3Id = employee3Id;
	}

	public String getEmployee3Name() {
		return employee3Name;
	}

	public void setEmployee3Name(String employee3Name) {
		this.employee3Name = employee3Name;
	}

	public Integer getEmployee3Rate() {
		return employee3Rate;
	}

	public void setEmployee3Rate(Integer employee3Rate) {
		this.employee3Rate = employee3Rate;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getLargeSignature() {
		return largeSignature;
	}

	public static List<TradeItem> getListFromJson(String json) {
		// Elements are parsed in array order. An exception is swallowed, leaving only the items
		// before the failing element, or an empty list if the text is not an array.
		List<TradeItem> list = new ArrayList<TradeItem>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static TradeItem getFromJson(String json) {
		// Returns null if the text is not a JSON object or if any field read throws.
		TradeItem tradeItem = null;
		try {
			tradeItem = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return tradeItem;
	}

	/**
	 * The money read from JSON is stored as given and not recomputed. It changes only when a
	 * calculate method is called.
	 */
	public static TradeItem getFromJSONObject(JSONObject json) {
		TradeItem item = new TradeItem();
		item.id = Strings.getInt(json, "id");
		item.tradeId = Strings.getInt(json, "trade_id");
		item.tradeItemType = Strings.getInt(json, "trade_item_type");
		item.cardId = Strings.getInt(json, "card_id");
		item.categoryId = Strings.getInt(json, "category_id");
		item.productId = Strings.getInt(json, "product_id");
		item.productName = Strings.getString(json, "product_name");
		item.price = Strings.getMoney(json, "price");
		item.count = Strings.getInt(json, "count");
		item.discount = Strings.getInt(json, "discount");
		item.money = Strings.getMoney(json, "money");
		item.commissionRate = Strings.getMoney(json, "commission_rate");
		item.unitHandworkMoney = Strings.getMoney(json, "unit_handwork_money");
		item.employee1Id = Strings.getInt(json, "employee1_id");
		item.employee1Name = Strings.getString(json, "employee1_name");
		item.employee1Rate = Strings.getInt(json, "employee1_rate");
		item.employee2Id = Strings.getInt(json, "employee2_id");
		item.employee2Name = Strings.getString(json, "employee2_name");
		item.employee2Rate = Strings.getInt(json, "employee2_rate");
		item.employee3Id = Strings.getInt(json, "employee3_id");
		item.employee3Name = Strings.getString(json, "employee3_name");
		item.employee3Rate = Strings.getInt(json, "employee3_rate");
		// createdAt is read as a date-time, while price, commission rate and handwork fee all go
		// through getMoney as BigDecimal.
		item.createdAt = Strings.getDateTime(json, "created_at");
		item.largeSignature = Strings.getString(json, "large_signature");
		return item;
	}
}
