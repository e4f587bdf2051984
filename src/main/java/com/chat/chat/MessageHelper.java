/*
 * Recognizes chat bodies written as bracket tags for voice, image, location and friend events, and
 * extracts their parts. getDesc maps a tagged message to a short preview label, and the location
 * helpers pull out the coordinates and the place text. getMessageAccessToken takes the voice or
 * image payload, which getMessageTag classifies by its path through StringUtils.
 */
package com.chat.chat;

import android.graphics.PointF;

import com.chat.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息帮助类
 * 
 */
public class MessageHelper {

	public static final Pattern voicePattern = Pattern.compile("\\[voice\\](.*?)\\[\\s*/\\s*voice\\]");
	public static final Pattern imagePattern = Pattern.compile("\\[image\\s*\\](.+?)\\[\\s*/\\s*image\\]");
	/**
	 * Group 1 is pointX, group 2 is pointY and group 3 is the place text, e.g. [location
	 * pointX="1.5" pointY="2.0"]Park[/location].
	 */
	public static final Pattern locationPattern = Pattern.compile("\\[location\\s+pointX=\"(.+?)\"\\s+pointY=\"(.+?)\"\\s*\\](.*?)\\[\\s*/\\s*location\\]");
	public static final Pattern friendsEventPattern = Pattern.compile("\\[friend_event\\s*\\]([\\w]+?)\\[\\s*/\\s*friend_event\\]");

	public static final String getDesc(String msg) {
		Matcher matchVoice = voicePattern.matcher(msg);
		Matcher matchImage = imagePattern.matcher(msg);
		Matcher macthLocation = locationPattern.matcher(msg);
		Matcher macthFriendEvent = friendsEventPattern.matcher(msg);

		String desc;
		// The checks run in order and each needs a full match, so text that merely contains a tag
		// falls through and is returned unchanged.
		if (matchVoice.matches()) {
			desc = "[语音]";
		} else if (matchImage.matches()) {
			desc = "[图片]";
		} else if (macthLocation.matches()) {
			desc = "[位置]";
		} else if (macthFriendEvent.matches()) {
			desc = "我关注了您";
		} else {
			desc = msg;
		}
		return desc;
	}

	public static boolean isVoice(String msg) {
		Matcher matchVoice = voicePattern.matcher(msg);
		return matchVoice.matches();
	}

	public static boolean isImage(String msg) {
		Matcher matchVoice = imagePattern.matcher(msg);
		return matchVoice.matches();
	}

	// 获取位置坐标
	public static PointF getPoint(String msg) {
		PointF pointF = null;
		Matcher matchLocation = locationPattern.matcher(msg);
		// Returns null unless the whole message is a location tag; Float.parseFloat throws
		// NumberFormatException if a coordinate is not a number.
		if (matchLocation.matches() && matchLocation.groupCount() > 2) {
			float x = Float.parseFloat(matchLocation.group(1));
			float y = Float.parseFloat(matchLocation.group(2));
			pointF = new PointF(x, y);
		}
		return pointF;
	}

	// 是否是 位置消息
	public static boolean isLocation(String msg) {
		Matcher matchLocation = locationPattern.matcher(msg);
		return matchLocation.matches();
	}

	// 包含关注信息
	public static boolean isFriendsEvent(String msg) {
        return false;
	}

	/**
	 * Returns voice or image, or the literal unkown when there is no payload or StringUtils
	 * recognizes neither type.
	 */
	public static String getMessageTag(String msg) {
		String messageAccessToken = getMessageAccessToken(msg);
		String tag = "unkown";
		if (messageAccessToken != null) {
			tag = getMessageTagFromPath(messageAccessToken);
		}
		return tag;
	}

	public static String getMessageTagFromPath(String path) {
		String tag = "unkown";
		if (path != null) {
			if (StringUtils.isVoice(path)) {
				tag = "voice";
			} else if (StringUtils.isImage(path)) {
				tag = "image";
			}
		}
		return tag;
	}

	public static String getAdrressFromContent(String content) {
		Matcher macther = locationPattern.matcher(content);
		String adress = content;
		// This uses find, so a location tag inside longer text still yields its place text; with
		// no tag, the content itself is returned.
		while (macther.find()) {
			if (macther.groupCount() >= 3) {
				adress = macther.group(3);
				break;
			}

		}
		return adress;
	}

	/**
	 * Voice needs a full match but image uses find, so an image tag inside other text still yields
	 * its payload; returns null when neither applies.
	 */
	public static String getMessageAccessToken(String msg) {
		String accessToken = null;
		Matcher matchVoice = voicePattern.matcher(msg);
		if (matchVoice.matches() && matchVoice.groupCount() > 0) {
			accessToken = matchVoice.group(1);
		} else {
			Matcher matchImage = imagePattern.matcher(msg);
			if (matchImage.find() && matchImage.groupCount() > 0) {
				accessToken = matchImage.group(1);
			}
		}
		return accessToken;
	}

}
