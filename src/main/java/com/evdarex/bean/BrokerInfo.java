/*
 * A broker record with an ID, real name, phone, photo, department, role, listing count and
 * distance, each readable and settable. Email is the exception: it can be set but has no getter.
 */
package com.evdarex.bean;

public class BrokerInfo {
	private int userID;
	private String realName;
	private String email;
	/**
	 * An int count here, while CommunityInfo keeps its houseNum as text.
	 */
	private int houseNum;
	private int distance;
	private String phone;
	private String photo;
	private String deptName;
	private String roleName;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getHouseNum() {
		return houseNum;
	}

	public void setHouseNum(int houseNum) {
		this.houseNum = houseNum;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
