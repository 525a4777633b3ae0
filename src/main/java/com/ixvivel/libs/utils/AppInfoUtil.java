/*
 * Reads this app's versionCode from PackageManager and returns 0 if its own package cannot be
 * found.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

	public static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
