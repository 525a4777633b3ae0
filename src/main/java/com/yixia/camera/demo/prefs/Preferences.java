/*
 * Stores the time of the last push message in the default shared preferences, as epoch
 * milliseconds.
 */
package com.yixia.camera.demo.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {

	public static final String KEY_LAST_MESSAGE_TIME = "last_message_time";

	/** 记录最后一次推送消息的时间 */
	public static void putLastMessageTime(Context context) {
		// commit() writes synchronously on the calling thread.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(KEY_LAST_MESSAGE_TIME, System.currentTimeMillis()).commit();
	}
}
