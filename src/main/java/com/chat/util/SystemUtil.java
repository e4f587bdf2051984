/*
 * Static helpers over Android system services: connectivity, display size, the clipboard, and
 * turning a gallery Uri into a file path.
 */
package com.chat.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 网络、屏幕、剪贴板和图片路径
 */
public class SystemUtil {

	public static boolean hasNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null and the result is offline; an active network
		// counts only while it is connected.
		return info != null && info.isConnected();
	}

	public static int getScreenWidth(Context context) {
		// Read from the current display metrics, so width and height swap when the orientation
		// changes.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void copyText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses a null label, and the text replaces whatever was on the clipboard.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * 图库返回的地址对应的文件路径
	 */
	public static String getUrlPath(Context context, Uri uri) {
		// A file Uri already holds the path; any other Uri is looked up through the content
		// resolver.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		// Asks only for the DATA column; returns null when there is no cursor or no row, and the
		// finally block closes the cursor on every path.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
