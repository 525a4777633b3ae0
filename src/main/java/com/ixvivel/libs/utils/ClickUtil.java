/*
 * Process-wide click throttle built on one shared timestamp, so an accepted click anywhere blocks
 * clicks everywhere for the interval.
 */
package com.ixvivel.libs.utils;

import android.os.SystemClock;

public class ClickUtil {
	private static long lastClickTime;

	/**
	 * 距上次有效点击不足interval毫秒时返回true（本次点击无效）
	 */
	public static synchronized boolean invalidClickInterval(long interval) {
		long now = SystemClock.elapsedRealtime();
		// A time of 0 means no earlier click. A rejected click does not move the time, so with an
		// interval of 500 ms, clicks 300 and 600 ms after an accepted one are rejected and then
		// accepted.
		if (lastClickTime != 0 && now - lastClickTime < interval) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
