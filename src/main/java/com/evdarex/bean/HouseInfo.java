/*
 * A property listing record: IDs, title, community name, price and price unit, room, bedroom and
 * parlor text, area as an int, floor details, direction, fitment, completion year, photo,
 * distance, and the contact's name and phone. Nearly every field is a plain getter and setter
 * pair. modTime is stored as epoch milliseconds and read back as a formatted date. realName and
 * phone have getters but no setters in this class.
 */
package com.evdarex.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HouseInfo {
	private String houseID;
	private String cID;
	private String title;
	private String propertyName;
	/**
	 * A double, with its unit kept as text in priceUnit.
	 */
	private double price;
	private String room;
	private String photoUrl;
	private int squareInt;
	private String distance;
	private String bedroom;
	private String completeYear;
	private String direction;
	private String fitment;
	private String floor;
	private String floor_type;
	private String floorAll;
	private String parlor;
	private String priceUnit;
	/**
	 * Milliseconds since the epoch.
	 */
	private long modTime;
	private String realName;
	private String phone;

	public String getHouseID() {
		return houseID;
	}

	public void setHouseID(String houseID) {
		this.houseID = houseID;
	}

	public String getCID() {
		return cID;
	}

	public void setCID(String cID) {
		this.cID = cID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getSquareInt() {
		return squareInt;
	}

	public void setSquareInt(int squareInt) {
		this.squareInt = squareInt;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBedroom() {
		return bedroom;
	}

	public void setBedroom(String bedroom) {
		this.bedroom = bedroom;
	}

	public String getCompleteYear() {
		return completeYear;
	}

	public void setCompleteYear(String completeYear) {
		this.completeYear = completeYear;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getFitment() {
		return fitment;
	}

	public void setFitment(String fitment) {
		this.fitment = fitment;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getFloor_type() {
		return floor_type;
	}

	public void setFloor_type(String floor_type) {
		this.floor_type = floor_type;
	}

	public String getFloorAll() {
		return floorAll;
	}

	public void setFloorAll(String floorAll) {
		this.floorAll = floorAll;
	}

	public String getParlor() {
		return parlor;
	}

	public void setParlor(String parlor) {
		this.parlor = parlor;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	/**
	 * 修改（签约）日期，如"2026-03-05"
	 */
	public String getModTime() {
		// Builds a new formatter on each call; Locale.CHINA sets the locale but not the time zone,
		// which stays the device default, so the same value can show as a different day in
		// different zones.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(modTime));
	}

	public void setModTime(long modTime) {
		this.modTime = modTime;
	}

	public String getRealName() {
		return realName;
	}

	public String getPhone() {
		return phone;
	}
}
