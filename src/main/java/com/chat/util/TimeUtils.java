/*
 * Formats message times and cuts fixed-position pieces out of saved time strings.
 */
package com.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间：保存为"yyyy-MM-dd HH:mm:ss"（按文本排序即按时间排序），显示时截取
 */
public class TimeUtils {

	public static String getCurrentTime() {
		return getCurrentTime(System.currentTimeMillis());
	}

	public static String getCurrentTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 会话列表的时间：今天的只显示时分，其余显示月日
	 */
	public static String getSimpleTime(String time) {
		// Needs at least hour and minute; a time whose first ten characters, the date, match today
		// gives characters 11 to 15 (HH:mm), and any other gives 5 to 9 (MM-dd).
		if (time == null || time.length() < 16)
			return "";
		return time.startsWith(getCurrentTime().substring(0, 10)) ? getTimeHM(time) : time.substring(5, 10);
	}

	/**
	 * 聊天中的时间分隔：同一分钟内的消息显示同一个时间
	 */
	public static String getChatSimpleTime(String time) {
		if (time == null || time.length() < 16)
			return "";
		// Characters 5 to 15 are month, day, hour and minute, without year and seconds.
		return time.substring(5, 16);
	}

	public static String getTimeHM(String time) {
		if (time == null || time.length() < 16)
			return "";
		return time.substring(11, 16);
	}
}
