package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: one fix. Without a fix latitude and longitude are
 * Double.MIN_VALUE, the app's own "no fix" mark.
 */
public class BDLocation {
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String city;
	private String addrStr;

	BDLocation() {
	}

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
