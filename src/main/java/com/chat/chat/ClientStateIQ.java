/*
 * Sends a client state as an XMPP IQ: c_type becomes the attribute and value becomes the text of
 * one client_state child element.
 */
package com.chat.chat;

import org.jivesoftware.smack.packet.IQ;

/**
 * 客户端状态IQ
 */
public class ClientStateIQ extends IQ {
	private String c_type;
	private String value;

	public void setC_type(String c_type) {
		this.c_type = c_type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getChildElementXML() {
		return "<client_state c_type=\"" + c_type + "\">" + value + "</client_state>";
	}
}
