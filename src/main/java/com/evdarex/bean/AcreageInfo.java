/*
 * An area-range option holding a display name, an m_name, start and end bounds, and a value; only
 * name and value can be read back.
 */
package com.evdarex.bean;

public class AcreageInfo {
	private String name;
	private String m_name;
	private int start;
	private int end;
	private int value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setM_Name(String m_name) {
		this.m_name = m_name;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
