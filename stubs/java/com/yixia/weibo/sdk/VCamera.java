package com.yixia.weibo.sdk;

import android.content.Context;

// Stands in for the VCamera SDK's entry class: its settings, given once by the app's Application.
public class VCamera {

	private static String videoCachePath;

	public static void initialize(Context context, String videoCachePath, String notificationText, String downloadUrl,
			String openUrl) {
		VCamera.videoCachePath = videoCachePath.endsWith("/") ? videoCachePath : videoCachePath + "/";
		SdkContext.context = context.getApplicationContext();
		SdkContext.notificationText = notificationText;
		SdkContext.downloadUrl = downloadUrl;
		SdkContext.openUrl = openUrl;
	}

	/** 视频缓存目录，以/结尾 */
	public static String getVideoCachePath() {
		return videoCachePath;
	}
}
