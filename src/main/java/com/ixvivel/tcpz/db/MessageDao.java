/*
 * Stores received push messages in a local SQLite table, one row per insert, through an
 * SQLiteOpenHelper owned by each instance. getInstance returns a new DAO on every call, bound to
 * the application context.
 */
package com.ixvivel.tcpz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.tcpz.entity.MessageEntity;

/**
 * 推送消息的本地存储
 */
public class MessageDao {
	private final SQLiteOpenHelper helper;

	private MessageDao(Context context) {
		helper = new SQLiteOpenHelper(context, "message.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _id is generated by SQLite; the other five columns mirror MessageEntity's
				// fields.
				db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverid TEXT, uid TEXT, "
						+ "title TEXT, type TEXT, link TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static MessageDao getInstance(Context context) {
		return new MessageDao(context.getApplicationContext());
	}

	public long insert(MessageEntity entity) {
		ContentValues values = new ContentValues();
		values.put("serverid", entity.getServerid());
		values.put("uid", entity.getUid());
		values.put("title", entity.getTitle());
		values.put("type", entity.getType());
		values.put("link", entity.getLink());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Returns the new row id, or -1 when the insert fails; the database is closed
			// afterwards either way.
			return db.insert("message", null, values);
		} finally {
			db.close();
		}
	}
}
