/*
 * Sends a file name to the server as an IQ whose child is one offlinefile tag carrying it in the
 * file attribute.
 */
package com.chat.chat;

import org.jivesoftware.smack.packet.IQ;

/**
 * 离线文件IQ
 */
public class OfflineIQ extends IQ {
	private String filename;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public String getChildElementXML() {
		return "<offlinefile file=\"" + filename + "\"/>";
	}
}
