/*
 * Holds a single description string, read through getDesc.
 */
package com.evdarex.util;

/**
 * 贴图及其文字说明
 */
public class ChartletHolder {
	private String desc;

	public String getDesc() {
		return desc;
	}
}
