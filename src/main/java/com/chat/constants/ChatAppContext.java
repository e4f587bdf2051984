/*
 * Holds the shared chat database, opening it on first use and again whenever it is found closed,
 * and creates or deletes the voice and image cache folders.
 */
package com.chat.constants;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.chat.config.Config;
import com.chat.db.DbHelper;

import java.io.File;

/**
 * 聊天的公共数据：本地聊天数据库和语音、图片缓存目录
 */
public class ChatAppContext {
	public static SQLiteDatabase db;

	public static SQLiteDatabase GetDB(Context context) {
		initDB(context);
		return db;
	}

	/**
	 * Synchronized so that concurrent callers share one open handle; GetDB passes through here on
	 * every call, so a closed database gets replaced.
	 */
	public static synchronized void initDB(Context context) {
		if (db == null || !db.isOpen()) {
			db = new DbHelper(context.getApplicationContext()).getWritableDatabase();
		}
	}

	public static void createCache() {
		createFileDir(Config.VOICES_FOLDER);
		createFileDir(Config.IMAGES_FOLDER);
	}

	public static void createFileDir(String path) {
		new File(path).mkdirs();
	}

	public static void delFile(String path) {
		new File(path).delete();
	}

	/**
	 * 删除目录及其中的文件
	 */
	public static void delAllFile(String path) {
		// listFiles gives null for a missing path or a plain file; only direct children are
		// deleted, so the last delete fails if a subfolder remains.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		new File(path).delete();
	}
}
