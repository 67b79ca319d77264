/*
 * Holds a deal record with its prices, end time and order count. It is parsed from JSON text and
 * flattened back into bracketed deal[...] keys. Both JSON parsers hand each object to
 * getFromJSONObject and drop any failure. toParams can also carry one file under the file[] key.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Deal implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer companyId;
	private String smallCover;
	private String title;
	/**
	 * price and originalPrice are BigDecimal values from Strings.getMoney. Nothing here requires
	 * price to be below originalPrice.
	 */
	private BigDecimal price;
	private BigDecimal originalPrice;
	private Date endTime;
	private String description;
	private Integer userId;
    private Integer dealOrdersCount;
	
	public Integer getDealOrdersCount() {
		return dealOrdersCount;
	}

	public void setDealOrdersCount(Integer dealOrdersCount) {
		this.dealOrdersCount = dealOrdersCount;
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

	public String getSmallCover() {
		return smallCover;
	}

	public void setSmallCover(String smallCover) {
		this.smallCover = smallCover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(BigDecimal originalPrice) {
		this.originalPrice = originalPrice;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * The returned list is never null. Text that is not an array gives an empty list. If element i
	 * fails to parse, the loop stops there and the deals before index i are returned.
	 */
	public static List<Deal> getListFromJson(String json) {
		List<Deal> deals = new ArrayList<Deal>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				Deal deal = Deal.getFromJSONObject(jsonArray
						.getJSONObject(i));
				deals.add(deal);
			}
		} catch (Exception e) {
		}
		return deals;
	}

	/**
	 * Returns null when the text is not a JSON object or mapping throws.
	 */
	public static Deal getFromJson(String json) {
		Deal deal = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			deal = Deal.getFromJSONObject(jsonObject);
		} catch (Exception e) {
		}
		return deal;

	}

	/**
	 * Every key is read without a has() check, so absent keys depend on what the Strings helpers
	 * return for them.
	 */
	private static Deal getFromJSONObject(JSONObject jsonObject) {
		Deal deal = new Deal();
		deal.setId(Strings.getInt(jsonObject, "id"));
		deal.setCompanyId(Strings.getInt(jsonObject, "company_id"));
		deal.setSmallCover(Strings.getString(jsonObject, "small_cover"));
		deal.setDescription(Strings.getString(jsonObject, "description"));
		deal.setEndTime(Strings.getDateTime(jsonObject, "end_time"));
		deal.setOriginalPrice(Strings.getMoney(jsonObject, "original_price"));
		deal.setPrice(Strings.getMoney(jsonObject, "price"));
		deal.setTitle(Strings.getString(jsonObject, "title"));
		deal.setUserId(Strings.getInt(jsonObject, "user_id"));
		deal.setDealOrdersCount(Strings.getInt(jsonObject, "deal_orders_count"));
		
		return deal;
	}

	/**
	 * Leaves out id, smallCover, userId and dealOrdersCount. When file is null there is no file[]
	 * entry at all, rather than a null value.
	 */
	public static Map<String, Object> toParams(Deal deal, File file) {
		Map<String, Object> param = new HashMap<String, Object>();

		param.put("deal[company_id]", deal.getCompanyId());
		param.put("deal[price]", deal.getPrice());
		// endTime is turned into text with Strings.textDate, the same helper Coupon.toParams uses
		// for its expiry date.
		param.put("deal[end_time]", Strings.textDate(deal.getEndTime()));
		param.put("deal[original_price]", deal.getOriginalPrice());
		
		param.put("deal[description]", deal.getDescription());
		param.put("deal[title]", deal.getTitle());
		if(file!=null)
			param.put("file[]", file);

		return param;
	}
}
