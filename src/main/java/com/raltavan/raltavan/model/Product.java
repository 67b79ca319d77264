/*
 * Holds one product record with its type, category, pricing, card, commission and cover-image
 * fields, and converts it to and from the formats the server exchanges. JSON text comes in through
 * getListFromJson or getFromJson, and both hand each object to getFromJSONObject. A Product goes
 * out through toParams as a flat map of bracketed form keys. listToMap and listToCategoryIdMap
 * index an already parsed list by id or by category id. The keys read from JSON and the keys
 * written to parameters overlap but are not the same set, so a round trip does not carry every
 * field.
 */
package com.raltavan.raltavan.model;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.util.Strings;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目
 */
public class Product implements Serializable {
	
	/**
	 * Fixed serial version, so serialized instances keep matching this class as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values meant for productType; getFromJSONObject copies whatever integer the server sends, so
	 * other values are not rejected.
	 */
	public static final int PRODUCT_TYPE_SERVICE = 0;
	
	public static final int PRODUCT_TYPE_ITEM = 1;
	
	public static final int DURATION_STEP = 30;
	
	private boolean isAddData;
	
	// 项目id
	private Integer id;
	
	// 项目名字
	private String name;
	
	// 项目类型
	private Integer productType;
	
	// 所属公司ID
	private Integer companyId;
	
	// 所属类别ID
	private Integer categoryId;
	
	// 所属类别名字
	private String categoryName;
	
	// 项目价格
	private BigDecimal price;
	
	// 助手提成
	private Integer commission;
	
	/**
	 * Primitive int, so it starts at 0 rather than null, and it is never filled from JSON or sent
	 * in toParams.
	 */
	private int position;	
	
	private Integer tradeId;
	
	// 交易项目ID
	private Integer tradeItemId; 
	
	// 项目折扣
	private Integer discount;
	
	// 项目次数
	private Integer count;
	
	// 提成比例
	private BigDecimal commissionRate;
	
	private BigDecimal cardPrice;
	
	private Integer cardCount;
	
	private BigDecimal cardUnitPrice;

	// 不启用(false)、启用(true)
	private Boolean enabled;
	
	// 手工费
	private BigDecimal handWorkMoney;
	
	private String cover;

	private String smallCover;
	
	private String middleCover;
	
	private String largeCover;
	
	private String description;
	
	private Integer duration;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	
	public String getSmallCover() {
		return smallCover;
	}

	public void setSmallCover(String smallCover) {
		this.smallCover = smallCover;
	}

	public String getMiddleCover() {
		return middleCover;
	}

	public void setMiddleCover(String middleCover) {
		this.middleCover = middleCover;
	}

	public String getLargeCover() {
		return largeCover;
	}

	public void setLargeCover(String largeCover) {
		this.largeCover = largeCover;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public BigDecimal getHandWorkMoney() {
		return handWorkMoney;
	}

	public void setHandWorkMoney(BigDecimal handWorkMoney) {
		this.handWorkMoney = handWorkMoney;
	}

	public Boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Integer getDiscount() {
		return discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public BigDecimal getCommissionRate() {
		return commissionRate;
	}

	public void setCommissionRate(BigDecimal commissionRate) {
		this.commissionRate = commissionRate;
	}

	public BigDecimal getCardPrice() {
		return cardPrice;
	}

	public void setCardPrice(BigDecimal cardPrice) {
		this.cardPrice = cardPrice;
	}

	public Integer getCardCount() {
		return cardCount;
	}

	public void setCardCount(Integer cardCount) {
		this.cardCount = cardCount;
	}

	public BigDecimal getCardUnitPrice() {
		return cardUnitPrice;
	}

	public void setCardUnitPrice(BigDecimal cardUnitPrice) {
		this.cardUnitPrice = cardUnitPrice;
	}

	public Integer getTradeItemId() {
		return tradeItemId;
	}

	public void setTradeItemId(Integer tradeItemId) {
		this.tradeItemId = tradeItemId;
	}

	public Integer getTradeId() {
		return tradeId;
	}

	public void setTradeId(Integer tradeId) {
		this.tradeId = tradeId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isAddData() {
		return isAddData;
	}

	public void setAddData(boolean isAddData) {
		this.isAddData = isAddData;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public Integer getCommission() {
		return commission;
	}

	public void setCommission(Integer commission) {
		this.commission = commission;
	}
	
	/**
	 * Builds a map of product[field] keys from the given product's editable fields. id, company
	 * id, category name, the cover URLs and the trade-related fields are not included. A null
	 * field is stored as a null entry, which HashMap accepts, so the caller decides how to send
	 * it.
	 */
	public static Map<String, Object> toParams(Product product, File cover) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("product[name]", product.name);
		params.put("product[product_type]", product.productType);
		params.put("product[category_id]", product.categoryId);
		params.put("product[price]", product.price);
		params.put("product[commission_rate]", product.commissionRate);
		params.put("product[card_price]", product.cardPrice);
		params.put("product[card_count]", product.cardCount);
		params.put("product[enabled]", product.enabled);
		params.put("product[handwork_money]", product.handWorkMoney);
		params.put("product[duration]", product.duration);
		params.put("product[description]", product.description);
		// The image file goes under the file[] key only when one was passed; with null, the map
		// holds just the product fields.
		if (cover != null) {
			params.put("file[]", cover);
		}
		return params;
	}
	
	/**
	 * Parses a JSON array of product objects. Any exception, such as malformed text or a
	 * non-object element, silently ends the loop and returns what was collected so far. For
	 * example, an array whose third element fails yields a list of two products, and unparseable
	 * text yields an empty list, never null.
	 */
	public static List<Product> getListFromJson(String json) {
		List<Product> products = new ArrayList<Product>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i ++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Product product = getFromJSONObject(jsonObject);
				products.add(product);
			}
		} catch (Exception e) {
		}
		return products;
	}
	
	/**
	 * Returns null when the text is not a JSON object or any exception occurs while reading it.
	 */
	public static Product getFromJson(String json) {
		Product product = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			product = getFromJSONObject(jsonObject);
		} catch (Exception e) {
		}
		return product;
	}

	/**
	 * Copies the known keys onto a new Product through the Strings helpers, which decide how
	 * missing or null values come out. tradeId, tradeItemId, discount, count, commission,
	 * companyId, cardUnitPrice and position are not read here and keep their defaults: null for
	 * the wrapper types and 0 for position.
	 */
	private static Product getFromJSONObject(JSONObject jsonObject) {
		Product product = new Product();
		product.setId(Strings.getInt(jsonObject, "id"));
		product.setName(Strings.getString(jsonObject, "name"));
		product.setProductType(Strings.getInt(jsonObject,"product_type"));
		product.setCategoryId(Strings.getInt(jsonObject, "category_id"));
		product.setCategoryName(Strings.getString(jsonObject, "category_name"));
		product.setPrice(Strings.getMoney(jsonObject, "price"));
		product.setCommissionRate(Strings.getMoney(jsonObject, "commission_rate"));
		product.setCardCount(Strings.getInt(jsonObject, "card_count"));
		product.setCardPrice(Strings.getMoney(jsonObject, "card_price"));
		product.setEnabled(Strings.getBool(jsonObject, "enabled"));
		product.setHandWorkMoney(Strings.getMoney(jsonObject, "handwork_money"));
		product.setCover(Strings.getString(jsonObject, "cover"));
		product.setSmallCover(Strings.getString(jsonObject, "small_cover"));
		product.setMiddleCover(Strings.getString(jsonObject, "middle_cover"));
		product.setLargeCover(Strings.getString(jsonObject, "large_cover"));
		product.setDuration(Strings.getInt(jsonObject, "duration"));
		product.setDescription(Strings.getString(jsonObject, "description"));
		return product;
	}
	
	/**
	 * Indexes products by id. The annotation silences Android lint's suggestion to use SparseArray
	 * for Integer keys. With duplicate ids the later product replaces the earlier one, and a null
	 * id becomes an ordinary HashMap key.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, Product> listToMap(List<Product> list) {
		Map<Integer, Product> map = new HashMap<Integer, Product>();
		for (Product product : list) {
			map.put(product.getId(), product);
		}
		return map;
	}
	
	/**
	 * Groups products by category id and keeps the input order inside each group; products with a
	 * null category id share one group under the null key.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, List<Product>> listToCategoryIdMap(List<Product> list) {
		Map<Integer, List<Product>> map = new HashMap<Integer, List<Product>>();
		for (Product product : list) {
			Integer categoryId = product.getCategoryId();
			// Creates the bucket the first time a category is seen, so the add below always finds
			// a list.
			if (! map.containsKey(categoryId)) {
				map.put(categoryId, new ArrayList<Product>());
			}
			map.get(categoryId).add(product);
		}
		return map;
	}

	public Integer getProductType() {
		return productType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

}
