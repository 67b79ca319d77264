/*
 * Holds one shop's details and converts them to and from JSON. getFromJson and getListFromJson
 * parse a JSON text and pass each object to getFromJSONObject, which reads every field through the
 * Strings helpers. toParams goes the other way and builds a map of form-style "shop[...]" keys for
 * sending the shop back. getLabel supplies the shop name as the display label that ISelObject asks
 * for.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.entity.ISelObject;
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
 * 门店
 */
public class Shop implements ISelObject, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and companyId are filled from JSON and have getters, but toParams does not write them, so
	 * they are never part of the outgoing parameters.
	 */
	private Integer id;
	private Integer companyId;
	private String name;
	private String phone;
	private String address;
	/**
	 * The province, city and county names have setters but no getters; they are read from JSON and
	 * written back by toParams, and are not otherwise exposed.
	 */
	private String provinceName;
	private String cityName;
	private String countyName;
	/**
	 * Latitude and longitude stay strings end to end, so the JSON value is passed through toParams
	 * without being parsed as a number.
	 */
	private String latitude;// 纬度
	private String longitude;// 经度
	private String locationType;// 坐标系，如 gcj02
	private Integer bedsCount;// 床位数
	private BigDecimal area;// 面积
	private Date businessStartTime;// 营业时间
	private Date businessEndTime;
	private String description;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The ISelObject label is the shop name, so a shop with no name gives a null label.
	 */
	@Override
	public String getLabel() {
		return name;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public Integer getBedsCount() {
		return bedsCount;
	}

	public void setBedsCount(Integer bedsCount) {
		this.bedsCount = bedsCount;
	}

	public BigDecimal getArea() {
		return area;
	}

	public void setArea(BigDecimal area) {
		this.area = area;
	}

	public Date getBusinessStartTime() {
		return businessStartTime;
	}

	public void setBusinessStartTime(Date businessStartTime) {
		this.businessStartTime = businessStartTime;
	}

	public Date getBusinessEndTime() {
		return businessEndTime;
	}

	public void setBusinessEndTime(Date businessEndTime) {
		this.businessEndTime = businessEndTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, Object> toParams() {
		// HashMap allows null values, so every field that is unset still gets its key here, mapped
		// to null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop[name]", name);
		params.put("shop[phone]", phone);
		params.put("shop[address]", address);
		params.put("shop[province_name]", provinceName);
		params.put("shop[city_name]", cityName);
		params.put("shop[county_name]", countyName);
		params.put("shop[latitude]", latitude);
		params.put("shop[longitude]", longitude);
		params.put("shop[location_type]", locationType);
		params.put("shop[beds_count]", bedsCount);
		params.put("shop[area]", area);
		// The two business times are formatted by Strings.textDateTime, not sent as Date objects,
		// so the format the other side receives comes from that helper.
		params.put("shop[business_start_time]", Strings.textDateTime(businessStartTime));
		params.put("shop[business_end_time]", Strings.textDateTime(businessEndTime));
		params.put("shop[description]", description);
		return params;
	}

	/**
	 * Each array element goes through getFromJSONObject in order. If the text is not a JSON array,
	 * or an element fails, the exception is swallowed and the shops parsed so far are returned,
	 * which may be none. The method never returns null.
	 */
	public static List<Shop> getListFromJson(String json) {
		List<Shop> list = new ArrayList<Shop>();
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
	 * Returns null when the text cannot be parsed as a JSON object or when reading any field
	 * throws; otherwise it returns a fully read shop.
	 */
	public static Shop getFromJson(String json) {
		Shop shop = null;
		try {
			shop = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return shop;
	}

	/**
	 * Writes the private fields directly instead of calling the setters. The JSON keys are
	 * snake_case versions of the field names, matching the keys inside the brackets in toParams.
	 */
	private static Shop getFromJSONObject(JSONObject json) {
		Shop shop = new Shop();
		shop.id = Strings.getInt(json, "id");
		shop.companyId = Strings.getInt(json, "company_id");
		shop.name = Strings.getString(json, "name");
		shop.phone = Strings.getString(json, "phone");
		shop.address = Strings.getString(json, "address");
		shop.provinceName = Strings.getString(json, "province_name");
		shop.cityName = Strings.getString(json, "city_name");
		shop.countyName = Strings.getString(json, "county_name");
		shop.latitude = Strings.getString(json, "latitude");
		shop.longitude = Strings.getString(json, "longitude");
		shop.locationType = Strings.getString(json, "location_type");
		shop.bedsCount = Strings.getInt(json, "beds_count");
		shop.area = Strings.getMoney(json, "area");
		shop.businessStartTime = Strings.getDateTime(json, "business_start_time");
		shop.businessEndTime = Strings.getDateTime(json, "business_end_time");
		shop.description = Strings.getString(json, "description");
		return shop;
	}
}
