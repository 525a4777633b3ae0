/*
 * Typed reads and writes over the app's default SharedPreferences. The setters use apply, so the
 * in-memory value changes at once and the disk write happens in the background.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的默认SharedPreferences
 */
public class PrefsStore {
	private final SharedPreferences prefs;

	private PrefsStore(Context context) {
		// The application context keeps an Activity from being held through this object.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static PrefsStore make(Context context) {
		return new PrefsStore(context);
	}

	public String getStringData(String key, String defValue) {
		// A key stored with another type makes the getter throw ClassCastException.
		return prefs.getString(key, defValue);
	}

	public void setStringData(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public long getLongData(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void setLongData(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void setIntData(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public boolean getBooleanData(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setBooleanData(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
