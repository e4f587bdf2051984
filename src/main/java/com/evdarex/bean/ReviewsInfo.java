/*
 * Data holder for one record: who wrote it (user ID, real name, phone, photo), when, a count, and
 * a title with content.
 */
package com.evdarex.bean;

/**
 * 经纪人的看房记录或房评
 */
public class ReviewsInfo {
	private String userID;
	/**
	 * Kept as the raw date string; nothing here parses it or checks its format.
	 */
	private String lookDate;
	private String realName;
	private String phone;
	/**
	 * Count as a plain int; it is 0 until setLookNum is called.
	 */
	private int lookNum;
	private String photo;
	private String title;
	private String content;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getLookDate() {
		return lookDate;
	}

	public void setLookDate(String lookDate) {
		this.lookDate = lookDate;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLookNum(int lookNum) {
		this.lookNum = lookNum;
	}

	public String getPhoto() {
		return photo;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
