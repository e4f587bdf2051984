/*
 * Static, stateless string helpers for chat: checks for numbers, emails, mobile numbers and voice
 * or image file names, plus file renaming, a full-width colon fix and distance text.
 */
package com.chat.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String工具箱
 * 
 * 
 */
public class StringUtils {
	/**
	 * isImage lowercases its text first, so "A.PNG" still matches these suffixes.
	 */
	public static final String[] imageEndWiths = { ".jpg", ".gif", ".png",
			".bmp" };

	/**
	 * 判断字符串是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isInt(String str) {
		if (str == null || str.length() == 0)
			return false;
		try {
			// Values outside the int range also fail here, so "3000000000" returns false.
			Integer.parseInt(str);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 判断是否邮件
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.find();
	}

	/**
	 * 判断是否手机
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobile(String mobile) {
		// The whole string must be 11 digits starting with 13x, 15x except 154, or 180 or 183–189.
		String strPattern = "^((13[0-9])|(15[^4,\\D])|(18[0,3-9]))\\d{8}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	/**
	 * 查看字符串是否是语音
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isVoice(String text) {
		text = text.toLowerCase();
		if (text.endsWith(".amr")) {
			return true;
		}
		return false;
	}

	/**
	 * 查看字符串是否是图片
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isImage(String text) {
		text = text.toLowerCase();
		for (String endWidth : imageEndWiths) {
			if (text.endsWith(endWidth)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 获取当前新文件名
	 * 
	 * @param file
	 * @return
	 */
	public static String createNewFileName(String file) {
		// Keeps the extension with its dot, so "a.png" becomes "<current millis>.png"; a name with
		// no dot makes substring throw.
		int pindex = file.lastIndexOf(".");
		String suffix = file.substring(pindex, file.length());
		return System.currentTimeMillis() + suffix;
	}

	/**
	 * 判断是否空，并执行trim操作
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isTrimEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * 执行当前text是否为空的判断操作
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * 调整输入 将中文输入时的中文冒号改为英文的冒号输入 ：->:
	 * 
	 * @param beginTimeDis
	 * @return
	 */
	public static String itrim(String beginTimeDis) {
		if (beginTimeDis != null) {
			int len = beginTimeDis.length();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; i++) {
				char ch = beginTimeDis.charAt(i);
				// 0xff1a is the full-width colon; every other character is copied unchanged.
				if (ch == 0xff1a)
					sb.append(':');
				else
					sb.append(ch);
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * 显示距离
	 * 
	 * @param fDis
	 *            小于0时显示为0m
	 * @return
	 */
	public static String getLocationDis(double fDis) {
		String strDis;
		if (fDis < 0)
		{
			strDis = "0m";
		} else if (fDis < 100) {
			// Below 100 the meters are truncated, so 99.9 shows "99m".
			strDis = String.valueOf((int) fDis) + "m";
		} else {
			// From 100 upward the value is shown in km with at most three decimals, so 1500 gives
			// "1.5km" and 150 gives "0.15km".
			fDis /= 1000;
			DecimalFormat df = new DecimalFormat("#.###");
			strDis = String.valueOf(df.format(fDis)) + "km";
		}
		return strDis;
	}

	/**
	 * 转换为INT类型
	 * 
	 * @param str
	 * @return
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Null, empty or non-numeric text logs a stack trace and returns defValue.
			return Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

}
