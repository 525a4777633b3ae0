/*
 * Stores customer-service consultation records in a SQLite table with one row per user and goods
 * pair. Each getInstance call builds a new helper for the same database file. updateOrInsert
 * stamps the current time and updates the matching row, or inserts a new one if none matched. The
 * database is opened and closed around each write.
 */
package com.ixvivel.tcpz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.tcpz.bean.ChatProductInfo;

/**
 * 客服咨询记录：每个用户每个商品一条
 */
public class ChatRecordDao {
	private final SQLiteOpenHelper helper;

	private ChatRecordDao(Context context) {
		// The schema is at version 1, and onUpgrade leaves the table unchanged.
		helper = new SQLiteOpenHelper(context, "chat_record.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE chat_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, goods_id TEXT, "
						+ "title TEXT, web_url TEXT, itemparam TEXT, kefu_group_id TEXT, kefu_group_name TEXT, "
						+ "kefuid TEXT, kefuname TEXT, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static ChatRecordDao getInstance(Context context) {
		return new ChatRecordDao(context.getApplicationContext());
	}

	public void updateOrInsert(ChatProductInfo info) {
		ContentValues values = new ContentValues();
		values.put("uid", info.getUID());
		values.put("goods_id", info.getGoods_id());
		values.put("title", info.getTitle());
		values.put("web_url", info.getWebUrl());
		values.put("itemparam", info.getItemparam());
		values.put("kefu_group_id", info.getKefuGroupId());
		values.put("kefu_group_name", info.getKefuGroupName());
		values.put("kefuid", info.getKefuid());
		values.put("kefuname", info.getKefuname());
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String[] key = { info.getUID(), info.getGoods_id() };
			// "IS ?" matches equal values and also two NULLs, which "=" would not. If no row was
			// updated, the same values are inserted, so a second call for the same uid and
			// goods_id only refreshes the columns and time.
			if (db.update("chat_record", values, "uid IS ? AND goods_id IS ?", key) == 0) {
				db.insert("chat_record", null, values);
			}
		} finally {
			// The database is closed after every write, and the next call reopens it through
			// getWritableDatabase.
			db.close();
		}
	}
}
