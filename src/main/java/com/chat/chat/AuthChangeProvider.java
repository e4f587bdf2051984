/*
 * IQ provider that returns a new AuthChangeIQ for an incoming authchange element without reading
 * anything from the parser.
 */
package com.chat.chat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 认证状态改变IQProvider
 * 
 */
public class AuthChangeProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser arg0) throws Exception {
		return new AuthChangeIQ();
	}
}
