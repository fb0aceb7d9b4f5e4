package com.dalvinix.core.model.common;

/**
 * A city from the city list (CityCode/getAllCities) or from the location fix. isHot is 1 for the
 * cities shown as buttons above the full list.
 */
public class CityInfo {
	private String id;
	private String name;
	private String cityCode;
	private int isHot;

	public String getCityCode() {
		return cityCode;
	}

	public String getId() {
		return id;
	}

	public int getIsHot() {
		return isHot;
	}

	public String getName() {
		return name;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setName(String name) {
		this.name = name;
	}
}
