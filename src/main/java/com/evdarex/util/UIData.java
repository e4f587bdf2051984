package com.evdarex.util;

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
	public static String address;
	public static String url;
	public static String deviceinfo;
	public static String version;
	public static boolean isLogin;
	public static boolean isChat;
}
