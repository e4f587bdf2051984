/*
 * Static helpers over an Android SQLiteDatabase that store and query chat messages and a contact
 * table named "user". Each one-to-one conversation lives in its own table, named TAG plus the
 * local user id plus the peer id. Group messages share the single table "mGROUP". The save methods
 * create the target table on first use through tabbleIsExist and DbHelper, insert the row, and
 * write the new row id back into the passed MChatMessage, which the update, mark and delete
 * methods later use as "_id". Readers map cursor columns by position, and almost every method
 * swallows exceptions and returns null, an empty list, 0 or false instead.
 */
package com.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chat.config.Config;
import com.chat.constants.ChatAppContext;
import com.chat.data.ImUser;
import com.chat.data.UserBean;
import com.chat.model.MChatMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBOperator {
	/**
	 * Prefix of every per-peer table name: with ids "12" and "34" the table is "m1234". Changing
	 * it makes existing tables unreachable through these helpers.
	 */
	public static final String TAG = "m";

	// 更新单聊消息状态
	public static void updateMessageState(SQLiteDatabase db, String myUserId, String toUserId, int msg_id, int messageState) {
		// Order matters: myUserId comes first, so "m"+"12"+"34" and "m"+"34"+"12" name different
		// tables.
		String _TableName_ = TAG + myUserId + toUserId;
		ContentValues values = new ContentValues();
		values.put("messageState", messageState);
		try {
			// Any failure, such as a table that does not exist yet, is printed and swallowed, so
			// the caller gets no sign that nothing was updated.
			db.update(_TableName_, values, "_id = " + msg_id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The two user id parameters take no part here; every group message sits in "mGROUP" and is
	 * addressed only by its row id.
	 */
	public static void updateGroupMessageState(SQLiteDatabase db, String myUserId, String toUserId, int msg_id, int messageState) {
		String _TableName_ = "mGROUP";
		ContentValues values = new ContentValues();
		values.put("messageState", messageState);
		try {
			db.update(_TableName_, values, "_id = " + msg_id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//更新群的发送时间
	public static void updateGroupMessageSendTime(SQLiteDatabase db, String myUserId, String toUserId, int msg_id, String timeSend) {
		// timeSend is stored as the string given, with no parsing or formatting.
		String _TableName_ = "mGROUP";
		ContentValues values = new ContentValues();
		values.put("timeSend", timeSend);
		try {
			db.update(_TableName_, values, "_id = " + msg_id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//更新个人聊的发送时间
	public static void updateMessageSendTime(SQLiteDatabase db, String myUserId, String toUserId, int msg_id, String timeSend) {
		String _TableName_ = TAG + myUserId + toUserId;
		ContentValues values = new ContentValues();
		values.put("timeSend", timeSend);
		try {
			db.update(_TableName_, values, "_id = " + msg_id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 标志用户消息已读
	public static void markUserMessageRead(SQLiteDatabase db, String myUserId, String toUserId, int msg_id) {
		// isRead = 1 marks the row read; the unread queries below select rows where isRead = 0.
		// Errors are discarded without even a stack trace.
		String _TableName_ = TAG + myUserId + toUserId;
		ContentValues values = null;
		values = new ContentValues();
		values.put("isRead", 1);
		try {
			db.update(_TableName_, values, "_id=" + msg_id, null);
		} catch (Exception e) {

		}
	}

	public static void markGroupMessageRead(SQLiteDatabase db, String myUserId, String toUserId, int msg_id) {
		String _TableName_ = "mGROUP";
		ContentValues values = null;
		values = new ContentValues();
		values.put("isRead", 1);
		try {
			db.update(_TableName_, values, "_id=" + msg_id, null);
		} catch (Exception e) {

		}
	}

	/***
	 * 更新用户所有消息为已读状态
	 */
	public static void markUserMessageRead(SQLiteDatabase db, String myUserId, String toUserId) {

		// Same table naming as the single-row version, but the update below passes a null where
		// clause, so every row in the conversation becomes read.
		String _tableName = TAG + myUserId + toUserId;

		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		try {
			db.update(_tableName, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 获取最后一条消息记录
	 */

	public static MChatMessage getLastChatMessages(SQLiteDatabase db, String myUserId) {

		// The argument is used directly as the table name, with no TAG prefix, so it must already
		// be a complete table name.
		String _TableName_ = myUserId;
		String[] columns = {"_id", "fromUserId", // 消息发送方
				"toUserId", // 消息接收方
				"content", // 消息文本
				"timeSend", // 消息时间
				"filePath", // 文件存储路径文件路径
				"location_x", // 位置-经度
				"location_y", // 位置-纬度
				"type", // 消息类型
				"fileSize", // 文件大小
				"timeLen", // 时间长度 ,语音长度
				"messageState", // 消息状态
				"isRead" // 未读状态
		};

		MChatMessage singleMessage = null;
		Cursor c = null;
		try {

			// No ORDER BY is given, so the moveToLast below takes the last row in whatever order
			// SQLite returns. On an empty table nothing is built and null is returned.
			c = db.query(_TableName_, columns, null, null, null, null, null);

			// 从Cursor取得数据
			if (c.moveToLast()) {
				singleMessage = new MChatMessage();
				// Indices follow the columns array above: 0 is _id, 8 is type, 12 is isRead.
				// Reordering that array without changing these reads mixes up fields.
				singleMessage.msg_id = c.getInt(0);
				singleMessage.fromUserId = c.getString(1);
				singleMessage.toUserId = c.getString(2);
				singleMessage.content = c.getString(3);
				singleMessage.timeSend = c.getString(4);
				singleMessage.filePath = c.getString(5);
				singleMessage.location_x = c.getString(6);
				singleMessage.location_y = c.getString(7);
				singleMessage.type = c.getInt(8);
				singleMessage.fileSize = c.getInt(9);
				singleMessage.timeLen = c.getInt(10);
				singleMessage.messageState = c.getInt(11);
				singleMessage.isRead = c.getInt(12);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return singleMessage;
	}

	/**
	 * Body is the same as getLastChatMessages: the argument is the full table name and the last
	 * returned row, or null, comes back.
	 */
	public static MChatMessage getLastGroupMessages(SQLiteDatabase db, String myUserId) {

		String _TableName_ = myUserId;
		String[] columns = {"_id", "fromUserId", // 消息发送方
				"toUserId", // 消息接收方
				"content", // 消息文本
				"timeSend", // 消息时间
				"filePath", // 文件存储路径文件路径
				"location_x", // 位置-经度
				"location_y", // 位置-纬度
				"type", // 消息类型
				"fileSize", // 文件大小
				"timeLen", // 时间长度 ,语音长度
				"messageState", // 消息状态
				"isRead" // 未读状态
		};

		MChatMessage singleMessage = null;
		Cursor c = null;
		try {

			c = db.query(_TableName_, columns, null, null, null, null, null);

			// 从Cursor取得数据
			if (c.moveToLast()) {
				singleMessage = new MChatMessage();
				singleMessage.msg_id = c.getInt(0);
				singleMessage.fromUserId = c.getString(1);
				singleMessage.toUserId = c.getString(2);
				singleMessage.content = c.getString(3);
				singleMessage.timeSend = c.getString(4);
				singleMessage.filePath = c.getString(5);
				singleMessage.location_x = c.getString(6);
				singleMessage.location_y = c.getString(7);
				singleMessage.type = c.getInt(8);
				singleMessage.fileSize = c.getInt(9);
				singleMessage.timeLen = c.getInt(10);
				singleMessage.messageState = c.getInt(11);
				singleMessage.isRead = c.getInt(12);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return singleMessage;
	}

	/***
	 * 获取未读消息
	 */
	public static List<MChatMessage> getUnReadChatMessages(SQLiteDatabase db, String tableName) {
		String _TableName_ = tableName;
		String[] columns = {"_id", "fromUserId", // 消息发送方
				"toUserId", // 消息接收方
				"content", // 消息文本
				"timeSend", // 消息时间
				"filePath", // 文件存储路径文件路径
				"location_x", // 位置-经度
				"location_y", // 位置-纬度
				"type", // 消息类型
				"fileSize", // 文件大小
				"timeLen", // 时间长度 ,语音长度
				"messageState", // 消息状态
				"isRead" // 未读状态
		};

		List<MChatMessage> listMessages = new ArrayList<MChatMessage>();
		Cursor c = null;
		try {

			// Only rows whose isRead is exactly 0 are returned, in no specified order.
			c = db.query(_TableName_, columns, "(isRead = " + 0 + ")", null, null, null, null);

			// 从Cursor取得数据
			if (c.moveToFirst()) {
				do {
					MChatMessage singleMessage = new MChatMessage();
					singleMessage.msg_id = c.getInt(0);
					singleMessage.fromUserId = c.getString(1);
					singleMessage.toUserId = c.getString(2);
					singleMessage.content = c.getString(3);
					singleMessage.timeSend = c.getString(4);
					singleMessage.filePath = c.getString(5);
					singleMessage.location_x = c.getString(6);
					singleMessage.location_y = c.getString(7);
					singleMessage.type = c.getInt(8);
					singleMessage.fileSize = c.getInt(9);
					singleMessage.timeLen = c.getInt(10);
					singleMessage.messageState = c.getInt(11);
					singleMessage.isRead = c.getInt(12);

					listMessages.add(singleMessage);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		// Never null: empty when there are no unread rows or when the query fails.
		return listMessages;
	}

	/***
	 *查询群组消息
	 */
	public static List<MChatMessage> getGroupChatMessages(SQLiteDatabase db, String tableName, String userId) {
		String _TableName_ = tableName;
		// Four extra columns come right after _id, so the shared fields shift by four: fromUserId
		// is index 5 here but 1 in the single-chat readers. SQLite column names ignore case, so
		// "housetype" matches the "houseType" key used on insert.
		String[] columns = {"_id", "housetype", // 房型
				"price", // 价格
				"groupMsgId", // 消息id
				"title", // 消息标题
				"fromUserId", // 消息发送方
				"toUserId", // 消息接收方
				"content", // 消息文本
				"timeSend", // 消息时间
				"filePath", // 文件存储路径文件路径
				"location_x", // 位置-经度
				"location_y", // 位置-纬度
				"type", // 消息类型
				"fileSize", // 文件大小
				"timeLen", // 时间长度 ,语音长度
				"messageState", // 消息状态
				"isRead" // 未读状态
		};
		List<MChatMessage> listMessages = new ArrayList<MChatMessage>();

		Cursor c = null;
		try {
			// Bound argument: only messages whose sender is userId are returned.
			c = db.query(_TableName_, columns, "(fromUserId = ?)", new String[]{userId}, null, null, null);

			// 从Cursor取得数据
			if (c.moveToFirst()) {
				do {
					MChatMessage singleMessage = new MChatMessage();
					singleMessage.msg_id = c.getInt(0);
					singleMessage.houseType = c.getString(1);
					singleMessage.price = c.getString(2);
					singleMessage.groupMsgId = c.getString(3);
					singleMessage.title = c.getString(4);
					singleMessage.fromUserId = c.getString(5);
					singleMessage.toUserId = c.getString(6);
					singleMessage.content = c.getString(7);
					singleMessage.timeSend = c.getString(8);
					singleMessage.filePath = c.getString(9);
					singleMessage.location_x = c.getString(10);
					singleMessage.location_y = c.getString(11);
					singleMessage.type = c.getInt(12);
					singleMessage.fileSize = c.getInt(13);
					singleMessage.timeLen = c.getInt(14);
					singleMessage.messageState = c.getInt(15);
					singleMessage.isRead = c.getInt(16);

					listMessages.add(singleMessage);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}

		return listMessages;
	}

	/***
	 * 获取未读消息数量
	 */
	public static int getUnReadChatMessagesNum(SQLiteDatabase db, String tableName) {
		String _TableName_ = tableName;
		String[] columns = {"_id", "fromUserId", // 消息发送方
				"toUserId", // 消息接收方
				"content", // 消息文本
				"timeSend", // 消息时间
				"filePath", // 文件存储路径文件路径
				"location_x", // 位置-经度
				"location_y", // 位置-纬度
				"type", // 消息类型
				"fileSize", // 文件大小
				"timeLen", // 时间长度 ,语音长度
				"messageState", // 消息状态
				"isRead" // 未读状态
		};

		int num = 0;
		Cursor c = null;
		try {

			// 从Cursor取得数据
			c = db.query(_TableName_, columns, "(isRead = " + 0 + ")", null, null, null, null);
			if (c != null) {
				// Only the row count is used. For example, three rows with isRead 0 give 3,
				// whatever the other columns hold.
				num = c.getCount();
			}
		} catch (Exception e) {
			// Any failure, including a missing table, yields 0; the finally block still closes the
			// cursor.
			return 0;
		} finally {
			if (c != null) c.close();
		}
		return num;

	}

	/***
	 * 查询聊天记录(用户)
	 */
	public static List<MChatMessage> getSingleChatMessages(SQLiteDatabase db, String myUserId, String toUserId, int top,
	                                                       int bottom) {
		String _TableName_ = TAG + myUserId + toUserId;
		String[] columns = {"_id", "fromUserId", // 消息发送方
				"toUserId", // 消息接收方
				"content", // 消息文本
				"timeSend", // 消息时间
				"filePath", // 文件存储路径文件路径
				"location_x", // 位置-经度
				"location_y", // 位置-纬度
				"type", // 消息类型
				"fileSize", // 文件大小
				"timeLen", // 时间长度 ,语音长度
				"messageState", // 消息状态
				"isRead" // 未读状态
		};
		// Used in SQLite's "LIMIT offset, count" form: top is the number of rows skipped and
		// bottom the number returned. With top=20 and bottom=20 the result is the 21st to 40th
		// newest messages.
		String limit = "" + top + " , " + bottom + "";
		List<MChatMessage> listMessages = new ArrayList<MChatMessage>();

		Cursor c = null;
		try {
			// Matches messages in either direction between the two ids, so both sent and received
			// rows are included.
			String pramertson = "(fromUserId = ? and toUserId = ?) or (toUserId = ? and fromUserId = ?) ";
			// The limit clause rides on the orderBy argument: "_id desc limit 0 , 20" yields the
			// 20 highest row ids, newest first.
			c = db.query(_TableName_, columns, pramertson, new String[]{myUserId, toUserId, myUserId, toUserId}, null, null,
					"_id desc limit " + limit);

			// 从Cursor取得数据
			if (c.moveToFirst()) {
				do {
					MChatMessage singleMessage = new MChatMessage();
					singleMessage.msg_id = c.getInt(0);
					singleMessage.fromUserId = c.getString(1);
					singleMessage.toUserId = c.getString(2);
					singleMessage.content = c.getString(3);
					singleMessage.timeSend = c.getString(4);
					singleMessage.filePath = c.getString(5);
					singleMessage.location_x = c.getString(6);
					singleMessage.location_y = c.getString(7);
					singleMessage.type = c.getInt(8);
					singleMessage.fileSize = c.getInt(9);
					singleMessage.timeLen = c.getInt(10);
					singleMessage.messageState = c.getInt(11);
					singleMessage.isRead = c.getInt(12);

					listMessages.add(singleMessage);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}

		return listMessages;

	}

	/***
	 * 查找单条群组消息是否存在
	 */

	public static boolean getGroupChatMessagesId(SQLiteDatabase db, String tableName, String msg_id) {
		String _TableName_ = tableName;
		System.out.println("---" + msg_id);
		String[] columns = {"_id", "groupMsgId"};

		Cursor c = null;
		try {
			// Every row's groupMsgId is read and compared in Java rather than filtered in SQL, so
			// the cost grows with the table size.
			c = db.query(_TableName_, columns, null, null, null, null, null);

			// 从Cursor取得数据
			if (c.moveToFirst()) {
				do {
					String _msg_id = c.getString(1);
					System.out.println("--a-" + _msg_id);
					// Null or empty stored ids never match, so an empty msg_id always yields
					// false.
					if (_msg_id != null && !_msg_id.equals("") && _msg_id.equals(msg_id)) {
						// Returning here still runs the finally block, which closes the cursor.
						return true;
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (c != null) c.close();
		}
		return false;
	}

	/*** 删除单条聊天记录 */
	public static boolean deleteSingleChatMessage(SQLiteDatabase db, String myUserId, String toUserId,
	                                              MChatMessage chatMessageEntity) {
		int value = 0;
		String _TableName_ = TAG + myUserId + toUserId;

		try {
			// value is the number of rows deleted: 0 when the id is absent or the delete throws.
			value = db.delete(_TableName_, "_id=" + String.valueOf(chatMessageEntity.msg_id), null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (value > 0) {
			// Files are removed only after a row was actually deleted, and only when the path
			// contains the voice or image folder; other paths are left on disk.
			if (chatMessageEntity.filePath.length() > 0) {
				if (chatMessageEntity.filePath.contains(Config.VOICES_FOLDER) || chatMessageEntity.filePath.contains(Config.IMAGES_FOLDER))
					ChatAppContext.delFile(chatMessageEntity.filePath);
			}
		}

		return value > 0;
	}

	/*** 删除聊天记录 */
	public static boolean deleteChatMessage(SQLiteDatabase db, String myUserId, String toUserId) {
		int value = 0;
		String _TableName_ = TAG + myUserId + toUserId;

		try {
			value = db.delete(_TableName_, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (value > 0) {
			// The cache folders are named after the table, for example Config.VOICES_FOLDER +
			// "m1234" + File.separator. They are cleared only when at least one row was deleted,
			// so an already empty table leaves its folders.
			String cacheFolder = Config.VOICES_FOLDER + _TableName_ + File.separator;
			ChatAppContext.delAllFile(cacheFolder);
			cacheFolder = Config.IMAGES_FOLDER + _TableName_ + File.separator;
			ChatAppContext.delAllFile(cacheFolder);

		}
		return value > 0;
	}

	/*** 新增聊天信息-单聊 */
	public static void saveNewSingleChatMessage(SQLiteDatabase db, String myUserId, MChatMessage chatMessageEntity) {
		String from_userId = "";
		// Picks the peer id. If the message is addressed to me (case-insensitive), the peer is its
		// sender; otherwise the peer is its recipient. With myUserId "12", both 34→12 and 12→34
		// land in table "m1234".
		if (myUserId.compareToIgnoreCase(chatMessageEntity.toUserId) == 0) {
			from_userId = chatMessageEntity.fromUserId;
		} else {
			from_userId = chatMessageEntity.toUserId;
		}

		// 每个对方用户一张消息表
		String _TableName_ = TAG + myUserId + from_userId;
		try {
			// The table is created lazily, the first time a message with this peer is stored.
			if (!tabbleIsExist(db, _TableName_)) {
				String CreateTableSql = DbHelper.getCreateUserTableString(_TableName_);
				db.execSQL(CreateTableSql);
			}

			ContentValues values = new ContentValues();

			values.put("fromUserId", chatMessageEntity.fromUserId);
			values.put("toUserId", chatMessageEntity.toUserId);
			values.put("content", chatMessageEntity.content);
			values.put("timeSend", chatMessageEntity.timeSend);
			values.put("filePath", chatMessageEntity.filePath);
			values.put("location_x", chatMessageEntity.location_x);
			values.put("location_y", chatMessageEntity.location_y);
			values.put("type", chatMessageEntity.type);
			values.put("fileSize", chatMessageEntity.fileSize);
			values.put("timeLen", chatMessageEntity.timeLen);
			values.put("messageState", chatMessageEntity.messageState);
			values.put("isRead", chatMessageEntity.isRead);
			values.put("groupMsgId", chatMessageEntity.groupMsgId);

			// SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails. Writing it
			// into msg_id lets later update, mark and delete calls address the row by _id.
			long rowId = db.insert(_TableName_, null, values);
			chatMessageEntity.msg_id = rowId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 新增聊天信息-群聊 */
	public static void saveNewGroupChatMessage(SQLiteDatabase db, String myUserId, MChatMessage chatMessageEntity) {
		String _TableName_ = "mGROUP";
		try {

			if (!tabbleIsExist(db, _TableName_)) {
				// The shared group table is created with the same DbHelper statement used for the
				// per-peer tables.
				String CreateTableSql = DbHelper.getCreateUserTableString(_TableName_);
				db.execSQL(CreateTableSql);
			}

			ContentValues values = new ContentValues();

			values.put("fromUserId", chatMessageEntity.fromUserId);
			values.put("toUserId", chatMessageEntity.toUserId);
			values.put("content", chatMessageEntity.content);
			values.put("timeSend", chatMessageEntity.timeSend);
			values.put("filePath", chatMessageEntity.filePath);
			values.put("location_x", chatMessageEntity.location_x);
			values.put("location_y", chatMessageEntity.location_y);
			values.put("type", chatMessageEntity.type);
			values.put("fileSize", chatMessageEntity.fileSize);
			values.put("timeLen", chatMessageEntity.timeLen);
			values.put("messageState", chatMessageEntity.messageState);
			values.put("isRead", chatMessageEntity.isRead);
			values.put("groupMsgId", chatMessageEntity.groupMsgId);
			values.put("houseType", chatMessageEntity.houseType);
			values.put("price", chatMessageEntity.price);
			values.put("title", chatMessageEntity.title);

			long rowId = db.insert(_TableName_, null, values);

			chatMessageEntity.msg_id = rowId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取应用数据库表名列表 */
	public static ArrayList<String> getTableArray(SQLiteDatabase db) {
		Cursor cursor = null;
		ArrayList<String> tableArray = new ArrayList<String>();

		try {
			// Lists every table in the database in alphabetical order, not only the chat tables.
			cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);

			while (cursor.moveToNext()) {
				// 遍历出表名
				String name = cursor.getString(0);
				tableArray.add(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}

		return tableArray;
	}

	// 判断用户表是否存在
	public static boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			// A null name returns false; query errors also fall through to false.
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			// The name is trimmed before binding, so " m1234 " finds table "m1234".
			cursor = db.rawQuery(sql, new String[]{tableName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	// 是否是好友
	public static boolean isFriends(SQLiteDatabase db, String user_id) {
		int is_friend = 0;
		Cursor cursor = null;
		try {
			// Reads the first column of the first row whose talk_id matches, as an integer;
			// positive means true. No match or an error gives false.
			cursor = db.query("user", null, "talk_id=?", new String[]{user_id}, null, null, null);
			if (cursor.moveToFirst()) {
				is_friend = cursor.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return is_friend > 0;
	}

	// 获取用户信息
	public static UserBean getUserInfo(SQLiteDatabase db, String user_id) {
		UserBean item = null;
		Cursor cursor = null;
		try {
			// Fields are read by column name. When no row has this user_id, null is returned.
			cursor = db.query("user", null, "user_id=?", new String[]{user_id}, null, null, null);
			if (cursor.moveToFirst()) {
				item = new UserBean();
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setImgUrl(cursor.getString(cursor.getColumnIndex("photo")));
				item.setTalkId(cursor.getString(cursor.getColumnIndex("user_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return item;
	}

	// 添加好友
	public static boolean addContact(SQLiteDatabase db, ImUser imUser) {
		try {
			// The insert runs inside a transaction; endTransaction in finally commits only if
			// setTransactionSuccessful was reached.
			db.beginTransaction();
			StringBuffer sql = new StringBuffer("insert into user");
			sql.append("(photo, name, user_id)");
			sql.append(" values (?, ?, ?)");
			db.execSQL(sql.toString(), new Object[]{imUser.getPhoto(), imUser.getName(), imUser.getUser_id()});
			db.setTransactionSuccessful();
			// The finally block runs before this value reaches the caller, so the commit has
			// happened by the time true is seen.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Reached only after an exception, in which case the transaction is rolled back.
		return false;
	}

	//删除魔游
	public static boolean deleteMoyou(SQLiteDatabase db, int mx_id) {
		String _SQL = null;
		// mx_id is an int, so the concatenated statement holds only a number.
		_SQL = "DELETE from user WHERE  mx_id =" + mx_id;
		try {
			db.execSQL(_SQL);
			// true means the statement ran without error, not that a matching row existed.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
