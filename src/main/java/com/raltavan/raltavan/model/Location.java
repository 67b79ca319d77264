/*
 * Adds province, city and county names to the location type nested in Feed, so one object carries
 * both the inherited location and these names; all three start null until set.
 */
package com.raltavan.raltavan.model;

/**
 * 地图选点结果：Feed.Location 加上省市区名称
 */
public class Location extends Feed.Location {

	private static final long serialVersionUID = 1L;

	private String provinceName;
	private String cityName;
	private String countyName;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
}
