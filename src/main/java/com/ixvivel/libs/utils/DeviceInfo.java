/*
 * Each getInstance returns a new object holding the device model, OS release and SDK level read
 * from Build.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
	public final String model = Build.MODEL;
	public final String osVersion = Build.VERSION.RELEASE;
	public final int sdkVersion = Build.VERSION.SDK_INT;

	public static DeviceInfo getInstance(Context context) {
		return new DeviceInfo();
	}
}
