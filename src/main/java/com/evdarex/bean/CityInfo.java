/*
 * A city with the display name that CityAdapter shows and a numeric ID.
 */
package com.evdarex.bean;

public class CityInfo {
	private String cityName;
	private int cityID;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}
}
