package com.yixia.weibo.sdk.c;

import android.os.SystemClock;

// Stands in for the VCamera SDK's media part: one recorded stretch, its file and its times (uptime ms).
public class d_2 {

	/** 标记为回删 */
	public boolean remove;
	public final String mediaPath;
	public long startTime;
	public long endTime;
	public boolean recording;

	public d_2(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public int getDuration() {
		return (int) ((recording ? SystemClock.uptimeMillis() : endTime) - startTime);
	}
}
