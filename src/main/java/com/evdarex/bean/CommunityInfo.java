/*
 * A residential community record with two ids (cID as text, c_ID as an int), a name, an average
 * price and an f_Price as text, a listing count and float coordinates. houseNum and userID can
 * only be set; houseCount is the count that can be read back.
 */
package com.evdarex.bean;

public class CommunityInfo {
	private String houseNum;
	private String cID;
	private String userID;
	private String propertyName;
	private String avg_Price;
	private int c_ID;
	private String f_Price;
	private int houseCount;
	/**
	 * A float keeps about seven significant digits, so a longitude above 100 keeps about five
	 * decimal places.
	 */
	private float lat;
	private float lng;

	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
	}

	public String getCID() {
		return cID;
	}

	public void setCID(String cID) {
		this.cID = cID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getAvg_Price() {
		return avg_Price;
	}

	public void setAvg_Price(String avg_Price) {
		this.avg_Price = avg_Price;
	}

	public int getC_ID() {
		return c_ID;
	}

	public void setC_ID(int c_ID) {
		this.c_ID = c_ID;
	}

	public String getF_Price() {
		return f_Price;
	}

	public void setF_Price(String f_Price) {
		this.f_Price = f_Price;
	}

	public int getHouseCount() {
		return houseCount;
	}

	public void setHouseCount(int houseCount) {
		this.houseCount = houseCount;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}
}
