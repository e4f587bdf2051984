/*
 * Holds string constants, SPNAME and a set of key strings, all public static and non-final.
 */
package com.evdarex.util;

public class SharedPreferencesInfo {

	/**
	 * These fields are not final, so any code may reassign them and every reader then sees the new
	 * value.
	 */
	public static String  SPNAME = "ECEN_INFO";
	public static String FIRST_CHAT = "FIRST_CHAT";
	public static String  USERNAME = "USERNAME";
	public static String  USERID = "USERID";
	public static String  PASSWORD = "PASSWORD";
	public static String  XMPPPASSWORD = "XMPPPASSWORD";
	public static String API_KEY = "API_KEY";
	public static String ECEN_ID = "ECEN_ID";
	public static String COOKIE = "COOKIE";
	public static String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static String  ISLOGIN = "IS_LOGIN";
	public static String  ISBACKSTAGE = "IS_BACKSTAGE";
	public static String LOADINGSTRING = "LOADING_STRING";
	public static String LOADINGSAVETIME = "LOADING_SAVE_TIME";
	
}
