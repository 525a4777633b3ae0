/*
 * Wraps overridePendingTransition with three enter and exit animation pairs. Each must be called
 * right after startActivity or finish to take effect.
 */
package com.ixvivel.libs.utils;

import android.app.Activity;

import com.ixvivel.tcpz.R;

/**
 * 界面切换动画
 */
public class AnimUtil {

	/** 新界面从右侧进入，旧界面向左退出 */
	public static void pushLeftInAndOut(Activity activity) {
		activity.overridePendingTransition(R.anim.libs_push_left_in, R.anim.libs_push_left_out);
	}

	/** 返回：新界面从左侧进入，旧界面向右退出 */
	public static void pushRightInAndOut(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Cross-fade using the platform fade animations.
	 */
	public static void alphaInAndOut(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
