package com.yixia.weibo.sdk;

import android.content.Context;

// Stands in for the VCamera SDK's global context and its promotion texts and URLs (set by VCamera.initialize).
public class SdkContext {

	static Context context;
	static String notificationText;
	static String downloadUrl;
	static String openUrl;

	public static Context getContext() {
		return context;
	}

	public static String getNotificationText() {
		return notificationText;
	}

	public static String getDownloadUrl() {
		return downloadUrl;
	}

	public static String getOpenUrl() {
		return openUrl;
	}
}
