package com.evdarex.bean;

public class CommunityInfo {
	private String houseNum;
	private String cID;
	private String userID;
	private String propertyName;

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
}
