/*
 * Payload-free single-login IQ; getChildElementXML returns null.
 */
package com.chat.chat;

import org.jivesoftware.smack.packet.IQ;

/**
 * 单点登录IQ
 * 
 */
public class SingleLoginIQ extends IQ {

	@Override
	public String getChildElementXML() {
		return null;
	}
}
