/*
 * Screens read and write these static fields directly. The helpers test comma-separated preference
 * lists, build the device ID, parse dates and strip HTML.
 */
package com.evdarex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.Html;

import com.evdarex.app.EcenApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * What the screens share while the app runs: the chosen city, the last located position (0 while
 * unknown), the signed-in state and this device.
 */
public class UIData {
	public static String city_id;
	public static String city;
	public static String location_city;
	public static double lat;
	public static double lng;
	public static String address = "";
	public static String url;
	public static String deviceinfo;
	public static String version;
	public static boolean isLogin;
	public static boolean isChat;

	/**
	 * 浏览记录（"history"，以逗号分隔、最新的在前）中是否已有该房源
	 */
	public static boolean hasAddID(String id, SharedPreferences sp) {
		// The leading comma and the ",id," pattern stop "12" from matching inside "112,"; with
		// history "112,7," the ID 12 is not found.
		return ("," + sp.getString("history", "")).contains("," + id + ",");
	}

	/**
	 * 搜索记录（"keyword"）中是否已有该关键字
	 */
	public static boolean hasAddWord(String word, SharedPreferences sp) {
		// Uses the same comma match as hasAddID, so a word that contains a comma cannot be matched
		// reliably.
		return ("," + sp.getString("keyword", "")).contains("," + word + ",");
	}

	/**
	 * 本机的标识，访客账号以它为用户名
	 */
	public static String getDeviceString() {
		// Reads ANDROID_ID through the application's content resolver, so EcenApplication must
		// already exist.
		return "android_" + Settings.Secure.getString(EcenApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * "yyyy-MM-dd"格式的日期对应的毫秒数，无法解析时为0
	 */
	public static long StrTodateLong(String date) {
		try {
			// The result is midnight in the device's default time zone. SimpleDateFormat is
			// lenient by default, so an out-of-range part such as month 13 rolls over instead of
			// failing.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 去掉HTML标签，只留文字
	 */
	public static String stripHtml(String html) {
		// fromHtml also decodes entities; trim removes the whitespace that block tags leave at the
		// ends.
		return Html.fromHtml(html).toString().trim();
	}

	public static int dip2px(Context context, int dip) {
		return DensityUtil.dip2px(context, dip);
	}
}
