/*
 * Decodes HTML entities in message text.
 */
package com.evdarex.util;

public class StringUtils {

	/**
	 * 把消息中的HTML转义字符还原，null视为空文本
	 */
	public static String replaceSpecialChar(String text) {
		if (text == null)
			return "";
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and is not decoded a second time
		// into "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ")
				.replace("&amp;", "&");
	}
}
