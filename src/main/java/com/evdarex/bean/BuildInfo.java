/*
 * A display name paired with an integer value.
 */
package com.evdarex.bean;

public class BuildInfo {
	private String name;
	private int value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
