/*
 * Writes error lines to Logcat under one fixed tag.
 */
package com.yixia.camera.demo.log;

import android.util.Log;

public class Logger {

	private static final String TAG = "VCameraDemo";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Throwable e) {
		// String.valueOf turns a null message into "null".
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
