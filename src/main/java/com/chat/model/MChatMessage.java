/*
 * Represents one chat message carried as JSON. The String constructor parses fastjson text into
 * public fields, and toJsonString writes them back out. Parsing marks the message as sent and
 * turns short durations into milliseconds. When fileData is present for a voice or image message,
 * parsing decodes it into a file in a folder for that user pair under the configured media folder.
 * Missing keys become empty strings or zero rather than null.
 */
package com.chat.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.chat.MessageSendStateListener;
import com.chat.config.Config;
import com.chat.constants.ChatAppContext;
import com.chat.util.Base64Util;
import com.chat.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class MChatMessage implements Serializable {
	private static final long serialVersionUID = -8383839198191919L;

	/**
	 * Values for type. The voice and image values choose the media folder during parsing, and GIF
	 * replaces content with fileName.
	 */
	public static final int CHAT_MESSAGE_TYPE_TEXT = 1;
	public static final int CHAT_MESSAGE_TYPE_IMAGE = 2;
	public static final int CHAT_MESSAGE_TYPE_VOICE = 3;
	public static final int CHAT_MESSAGE_TYPE_LOCATION = 4;
	public static final int CHAT_MESSAGE_TYPE_GIF = 5; 
	public static final int GROUP_CHAT_MESSAGE_TYPE_TEXT = 6;
	public static final int GROUP_CHAT_MESSAGE_TYPE_VOICE = 7;
	public int type;
	public long msg_id;
	public String timeSend;
	public String fromUserName;
	public String fromUserId;
	public String toUserId;
	public String content;
	public String fileName;
	public int fileSize;
	public String location_x;
	public String location_y;
	public String fileData;
	public String groupId;
	public String price;
	public String title;
	public String groupMsgId="";
	
	public String  houseType;
	/**
	 * A message built locally starts as sending; parsing overwrites this with MESSAGE_SEND_SUC.
	 */
	public int messageState = MessageSendStateListener.MESSAGE_SEND_ING;
	public int isRead=0;
	public int timeLen;
	public String filePath="";

	public MChatMessage() {

	}

	public MChatMessage(String data) {
		parserJsonData(data);
	}

	/**
	 * Every exception is caught here, and the fields set before it are kept. For example, text
	 * that is not valid JSON throws inside parseObject and leaves all fields at their defaults.
	 */
	private void parserJsonData(String data) {
		try {
			JSONObject jObject = JSON.parseObject(data);
			type = getIntValueFromJSONObject(jObject, "type");
			timeSend = getStringValueFromJSONObject(jObject, "timeSend");
			fromUserName = getStringValueFromJSONObject(jObject, "fromUserName");
			fromUserId = getStringValueFromJSONObject(jObject, "fromUserId");
			toUserId = getStringValueFromJSONObject(jObject, "toUserId");
			content = getStringValueFromJSONObject(jObject, "content");
			fileName = getStringValueFromJSONObject(jObject, "fileName");
			fileSize = getIntValueFromJSONObject(jObject, "fileSize");
			location_x = getStringValueFromJSONObject(jObject, "location_x");
			location_y = getStringValueFromJSONObject(jObject, "location_y");
			groupId = getStringValueFromJSONObject(jObject, "groupId");
			price = getStringValueFromJSONObject(jObject, "price");
			title = getStringValueFromJSONObject(jObject, "title");
			groupMsgId = getStringValueFromJSONObject(jObject, "groupMsgId");
			houseType = getStringValueFromJSONObject(jObject, "houseType");
			timeLen = getIntValueFromJSONObject(jObject, "timeLen");
			// Values under 60 are taken as seconds and become milliseconds, so 5 turns into 5000;
			// 60 and above are kept as they are, as milliseconds.
			if (timeLen < 60) {
				timeLen = timeLen * 1000;
			}
			fileData = getStringValueFromJSONObject(jObject, "fileData");
			
			
			messageState = MessageSendStateListener.MESSAGE_SEND_SUC;
			isRead = 0;
			
			if (type == CHAT_MESSAGE_TYPE_GIF) {
				content = fileName;
			}
			if (fileData.length() > 0) {
				// For toUserId "7" and fromUserId "3", this gives the subfolder "m73" under the
				// voice or image folder.
				String cacheName = "m" + toUserId + fromUserId;
				String baseFolder = "";
				if (type == CHAT_MESSAGE_TYPE_VOICE||type==GROUP_CHAT_MESSAGE_TYPE_VOICE) {
					baseFolder = Config.VOICES_FOLDER;
					this.filePath = Config.VOICES_FOLDER + cacheName
							+ File.separator;
					// With no name supplied, the file is named from the current time plus .amr, or
					// .jpg for images.
					if (fileName == null || fileName.length() <= 0) {
						fileName = TimeUtils.getCurrentTime() + ".amr";
					}
				} else if (type == CHAT_MESSAGE_TYPE_IMAGE) {
					baseFolder = Config.IMAGES_FOLDER;
					this.filePath = Config.IMAGES_FOLDER + cacheName
							+ File.separator;
					if (fileName == null || fileName.length() <= 0) {
						fileName = TimeUtils.getCurrentTime() + ".jpg";
					}
				}
				// The directory is saved before the name is appended, so that only the directory
				// gets created.
				String fileDir = this.filePath;
				this.filePath += fileName;
				File file = null;
				// Rejects names such as "../x" that would resolve outside the media folder. Types
				// other than voice and image have no media folder, so nothing is written for them.
				if (isInsideFolder(baseFolder, this.filePath)) {
					ChatAppContext.createFileDir(fileDir);
					try {
						file = Base64Util.decode(fileData, this.filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// When nothing was decoded, fileData is cleared to drop the Base64 text, while
				// filePath keeps the computed path.
				if (file == null) {
					fileData = "";
					System.gc();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Comparing canonical paths resolves ".." and links first. Adding the separator stops a
	 * sibling such as "/media/voices2" from matching the base "/media/voices".
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			if (folder == null || folder.length() == 0)
				return false;
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * fastjson's getString returns null for an absent key, and that null becomes ""; an exception,
	 * such as one from a null object, also yields "".
	 */
	private String getStringValueFromJSONObject(JSONObject jObject, String key) {
		String value = "";
		try {
			value = jObject.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * getIntValue gives 0 for an absent key, and any exception also falls back to 0.
	 */
	private int getIntValueFromJSONObject(JSONObject jObject, String key) {
		int value = 0;
		try {
			value = jObject.getIntValue(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Writes every key the parser reads; msg_id, messageState, isRead and filePath are not
	 * included.
	 */
	public static String toJsonString(MChatMessage msg) {
		com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
		jsonObject.put("type", msg.type);
		jsonObject.put("timeSend", msg.timeSend);
		jsonObject.put("fromUserId", msg.fromUserId);
		jsonObject.put("fromUserName", msg.fromUserName);
		jsonObject.put("toUserId", msg.toUserId);
		jsonObject.put("content", msg.content);
		jsonObject.put("fileName", msg.fileName);
		jsonObject.put("fileSize", msg.fileSize);
		jsonObject.put("location_x", msg.location_x);
		jsonObject.put("location_y", msg.location_y);
		jsonObject.put("groupMsgId", msg.groupMsgId);
		jsonObject.put("groupId", msg.groupId);
		jsonObject.put("price", msg.price);
		jsonObject.put("title", msg.title);
		jsonObject.put("houseType", msg.houseType);
		// convert milliseconds back to seconds, at least 1
		int len = msg.timeLen;
		// Only values above 60 are treated as milliseconds: 5000 becomes 5, 500 becomes 0 and then
		// 1, and 60 or less is sent unchanged.
		if (len > 60) {
			len = len / 1000;
			if (len <=0) {
				len = 1;
			}
		}
		jsonObject.put("timeLen", len);
		jsonObject.put("fileData", msg.fileData);
		return jsonObject.toString();
	}

}
