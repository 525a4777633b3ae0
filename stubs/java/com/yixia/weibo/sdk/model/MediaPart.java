package com.yixia.weibo.sdk.model;

import android.os.SystemClock;

// Stands in for the VCamera SDK's media part: one recorded stretch, its file and its times (uptime ms).
public class MediaPart {

	/** 标记为回删 */
	public boolean remove;
	public final String mediaPath;
	public long startTime;
	public long endTime;
	public boolean recording;

	public MediaPart(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public int getDuration() {
		return (int) ((recording ? SystemClock.uptimeMillis() : endTime) - startTime);
	}
}
