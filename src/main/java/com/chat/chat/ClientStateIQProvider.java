/*
 * Parses a client_state element into a ClientStateIQ by walking parser events until its end tag or
 * the end of the document. The c_type and id attributes become the IQ's type and packet id, and
 * the parser text becomes its value.
 */
package com.chat.chat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ClientStateIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ClientStateIQ iq = new ClientStateIQ();
		// 解析children属性
		int type = parser.getEventType();
		// The loop stops on the client_state end tag without advancing past it, so the parser is
		// left on that tag.
		while (type != XmlPullParser.END_DOCUMENT
				&& !(type == XmlPullParser.END_TAG && "client_state".equals(parser.getName()))) {
			String name = parser.getName();
			if ("client_state".equals(name)) {
				// 添加属性
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String ally = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if ("c_type".equals(ally)) {
						iq.setC_type(value);
					} else if ("id".equals(ally)) {
						iq.setPacketID(value);
					}
				}
				String text = parser.getText();
				iq.setValue(text);
			}
			type = parser.next();
		}

		return iq;
	}
}
