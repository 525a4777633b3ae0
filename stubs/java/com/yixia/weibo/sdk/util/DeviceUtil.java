/*
 * Version, flash and screen helpers; dipToPX rounds half up, so 10 dip at density 1.5 gives 15.
 */
package com.yixia.weibo.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

// Stands in for the VCamera SDK's device helpers.
public class DeviceUtil {

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isSupportCameraLedFlash(PackageManager pm) {
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dipToPX(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
