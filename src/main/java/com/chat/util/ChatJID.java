package com.chat.util;

/**
 * 从jid中判断内容是否是id
 * 
 * 
 */
public class ChatJID {

	/**
	 * @param jid
	 *            id传递时间的字符形式包括@及其对方面的内容，jid传入，根据检测方法判断出id，并分离出ID
	 * @return id
	 */
	public static String getID(String jid) {
		// A jid starting with "@" counts as having no ID, so "@host" yields "" just like a string
		// with no "@".
		int index = jid.indexOf("@");
		if (index <= 0)
			return "";
		return jid.substring(0, index);
	}

	/**
	 * @param jid
	 *            id传递时间的字符形式包括@及其对方面的内容，jid传入，根据检测方法判断出是不是id
	 * @return boolean
	 */
	public static boolean isID(String jid) {
		// True only when "@" is present past the first character, matching when getID returns a
		// non-empty ID.
		int index = jid.indexOf("@");
		if (index > 0)
			return true;
		return false;		
	}
}
