/*
 * Thin logcat wrappers at info, debug and error level that use a default tag when none is given.
 * The json variants pretty-print any input fastjson can parse.
 */
package com.ixvivel.libs.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

public class LogUtil {
	private static final String TAG = "tcpz";

	public static void i(String msg) {
		log(Log.INFO, TAG, msg);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void d(String msg) {
		log(Log.DEBUG, TAG, msg);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void e(String msg) {
		log(Log.ERROR, TAG, msg);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public static void jsonI(String tag, String json) {
		log(Log.INFO, tag, format(json));
	}

	public static void jsonE(String msg) {
		log(Log.ERROR, TAG, format(msg));
	}

	/** 能解析为JSON时缩进输出 */
	private static String format(String json) {
		try {
			// Parses the text, then re-serializes it with indentation. Any exception falls back to
			// the original text.
			return JSON.toJSONString(JSON.parse(json), true);
		} catch (Exception e) {
			return json;
		}
	}

	private static void log(int priority, String tag, String msg) {
		// String.valueOf logs a null message as "null", because Log.println does not accept a null
		// message.
		Log.println(priority, tag, String.valueOf(msg));
	}
}
