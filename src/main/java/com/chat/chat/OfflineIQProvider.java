/*
 * Parses an offlinefile element into an OfflineIQ, copying its from, to and file attributes into
 * the IQ. It steps through parser events until the offlinefile end tag and returns with the parser
 * on that tag.
 */
package com.chat.chat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OfflineIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		OfflineIQ filedata = new OfflineIQ();
		boolean done = false;
		int eventType;
		String elementName;
		eventType = parser.getEventType();
		while (!done) {
			if (parser.getName().equals("offlinefile")
					&& eventType == XmlPullParser.START_TAG) {
				for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
					// 添加属性
					elementName = parser.getAttributeName(i);
					if ("from".equals(elementName)) {
						filedata.setFrom(parser.getAttributeValue(i));
					} else if ("to".equals(elementName)) {
						filedata.setTo(parser.getAttributeValue(i));
					} else if ("file".equals(elementName)) {
						filedata.setFilename(parser.getAttributeValue(i));
					}
				}
			}
			// Breaking here before next() leaves the parser positioned on the end tag.
			if (parser.getName().equals("offlinefile")
					&& eventType == XmlPullParser.END_TAG) {
				done = true;
				break;
			}
			eventType = parser.next();
		}
		return filedata;
	}
}
