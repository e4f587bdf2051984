/*
 * Provider that maps a single-login element to a new SingleLoginIQ without reading the parser.
 */
package com.chat.chat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 单点登录IQProvider
 * 
 */
public class SingleLoginIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new SingleLoginIQ();
	}
}
