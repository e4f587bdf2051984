/*
 * Extracts a file name from a path or address.
 */
package com.chat.util;

/**
 * 文件名工具
 */
public class FileUtils {

	/**
	 * 地址最后一个"/"之后的部分
	 */
	public static String getFileName(String url) {
		// With no slash, lastIndexOf gives -1, so the whole string comes back.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
