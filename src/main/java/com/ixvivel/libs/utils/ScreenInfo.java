/*
 * Reads the current display width in pixels. A new object is made on each call, so the width
 * reflects the orientation at that moment.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {
	public final int screenWidth;

	private ScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	public static ScreenInfo getInstance(Context context) {
		return new ScreenInfo(context);
	}
}
