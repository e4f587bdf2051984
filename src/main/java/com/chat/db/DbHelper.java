/*
 * Opens the local SQLite database "ecenchat" at version 5. Creating it and upgrading it both build
 * only the user table, while message tables are built on demand from a statement made for a given
 * table name.
 */
package com.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名
	 */
	private static final String DATABASE_NAME = "ecenchat";
	/**
	 * 数据库版本
	 */
	public static final int defaultVersion = 5;
	/**
	 * Upgrades drop the table and rerun this statement, so changing these columns needs a version
	 * bump and discards the stored user rows.
	 */
	private final String CREATE_TALK_USERS = "Create table user(_id integer primary key autoincrement,"
			+ "photo text,name text,myid integer,user_id text,chat integer);";

	/**
	 * The name is joined in unquoted, so it must already be a valid SQL identifier; every insert
	 * must supply the five NOT NULL integer columns.
	 */
	public static String getCreateUserTableString(String tname) {
		String sqlStr = "CREATE TABLE "
				+ tname
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "fromUserId TEXT, "
				+ "toUserId TEXT, " + "fromUserName TEXT," + "content TEXT, "
				+ "timeSend TEXT, " + "filePath TEXT, "
				+ "location_x TEXT, " + "location_y TEXT,"
				+ "type INTEGER NOT NULL, "
				+ "fileSize INTEGER NOT NULL, "
				+ "timeLen INTEGER NOT NULL, "
				+ "messageState INTEGER NOT NULL, "
				+ "isRead INTEGER NOT NULL,"+"title TEXT,"+"groupId TEXT,"+"price TEXT,"+"housetype TEXT,"+"groupMsgId TEXT);";
		return sqlStr;
	}

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, defaultVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TALK_USERS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the user table is rebuilt; tables made from getCreateUserTableString keep their
		// existing columns.
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL(CREATE_TALK_USERS);
	}

}
