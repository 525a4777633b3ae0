package com.ixvivel.libs.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

public class LogUtil {
	private static final String TAG = "tcpz";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void jsonI(String tag, String json) {
		Log.i(tag, format(json));
	}

	public static void jsonE(String msg) {
		Log.e(TAG, format(msg));
	}

	/** 能解析为JSON时缩进输出 */
	private static String format(String json) {
		try {
			return JSON.toJSONString(JSON.parse(json), true);
		} catch (Exception e) {
			return json;
		}
	}
}
