/*
 * Tree node: each instance holds text fields about itself and a list of child instances of the
 * same type. setChildPlate can link them into a hierarchy of any depth.
 */
package com.evdarex.bean;

import java.util.List;

public class PlateInfo {
	private String plateName;
	private String plateID;
	private String status;
	private String upPlate;
	private String pinyin;
	/**
	 * Stored by reference exactly as passed in. It stays null until setChildPlate is called, so
	 * callers of getChildPlate must handle null.
	 */
	private List<PlateInfo> childPlate;

	public String getPlateName() {
		return plateName;
	}

	public void setPlateName(String plateName) {
		this.plateName = plateName;
	}

	public String getPlateID() {
		return plateID;
	}

	public void setPlateID(String plateID) {
		this.plateID = plateID;
	}

	public void setstatus(String status) {
		this.status = status;
	}

	public void setUpPlate(String upPlate) {
		this.upPlate = upPlate;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public List<PlateInfo> getChildPlate() {
		return childPlate;
	}

	public void setChildPlate(List<PlateInfo> childPlate) {
		this.childPlate = childPlate;
	}
}
