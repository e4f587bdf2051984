/*
 * An IQ whose only payload is an empty authchange element in its own namespace.
 */
package com.chat.chat;

import org.jivesoftware.smack.packet.IQ;

/**
 * 认证状态改变IQ
 * 
 */
public class AuthChangeIQ extends IQ {

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<authchange xmlns=\"aapinche:iq:authchange\" >");
		sb.append("</authchange>");
		return sb.toString();
	}
}
