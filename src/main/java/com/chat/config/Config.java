/*
 * Central list of server endpoints and local storage paths. Servlet URLs are built from DOMAIN and
 * file-message URLs from XMPP_HTTP_DOMAIN. The XMPP connection uses XMPP_SERVER on the standard
 * client port 5222. The local voice and image folders sit under an ecen directory on external
 * storage and end with a separator, so a file name can be appended directly.
 */
package com.chat.config;

import android.os.Environment;

import java.io.File;

/**
 * 配置文件
 * 
 */
public class Config {

	// ****************服务配置

	public static final String DOMAIN = "http://app.chatserver.example:8080/hcapi/servlet";
	public static final String XMPP_HTTP_DOMAIN = "http://app.chatserver.example:8080";
	public static final String XMPP_HTTP_GET_FILE = XMPP_HTTP_DOMAIN + "/get_file_message";
	public static final String XMPP_SERVER = "app.chatserver.example";
	public static final int XMPP_PORT = 5222;

	public static String SAVE_OFFLINEFILE = XMPP_HTTP_DOMAIN+"/SaveOfflineFileAction";

	public static String SEND_FILEMESSAGE = XMPP_HTTP_DOMAIN+"/SendFileMessageAction";

	public static String GET_OFFLINEFILE = XMPP_HTTP_DOMAIN+"/AllOfflineFileAction";

	public static String USERLOGIN = DOMAIN+"/LoginServlet";

	public static String REGISTER = DOMAIN+"/RegisterServlet";

	public static String GETFRIENDSlIST = DOMAIN +"/GetFriendListServlet";

	public static String GETUSERDETAIL = DOMAIN +"/GetUserDetailServlet";

	public static String GIFT  = DOMAIN +"/GiftServlet";

	public static String FEEDBACK  = DOMAIN +"/FeedbackServlet";
	public static String CALLGROUP  = DOMAIN +"/CallGroupServlet";


	/**
	 * Read once when the class loads, so later changes to the external storage location are not
	 * picked up.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
	public static final String VOICES_FOLDER = SDCARD_PATH + File.separator + "ecen" + File.separator + "voices" + File.separator;
	public static final String IMAGES_FOLDER = SDCARD_PATH + File.separator + "ecen" + File.separator + "images" + File.separator;
}
