/*
 * Holds picture URL strings; HouseDetailActivity fills l_Pic from each "l_pic" entry and shows
 * that image.
 */
package com.evdarex.bean;

public class ImageInfo {
	private String l_Pic;
	private String m_Pic;

	public String getL_Pic() {
		return l_Pic;
	}

	public void setL_Pic(String l_Pic) {
		this.l_Pic = l_Pic;
	}

	public void setM_Pic(String m_Pic) {
		this.m_Pic = m_Pic;
	}
}
