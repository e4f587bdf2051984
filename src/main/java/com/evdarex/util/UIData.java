package com.evdarex.util;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.evdarex.app.EcenApplication;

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
		return ("," + sp.getString("history", "")).contains("," + id + ",");
	}

	/**
	 * 搜索记录（"keyword"）中是否已有该关键字
	 */
	public static boolean hasAddWord(String word, SharedPreferences sp) {
		return ("," + sp.getString("keyword", "")).contains("," + word + ",");
	}

	/**
	 * 本机的标识，访客账号以它为用户名
	 */
	public static String getDeviceString() {
		return "android_" + Settings.Secure.getString(EcenApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
