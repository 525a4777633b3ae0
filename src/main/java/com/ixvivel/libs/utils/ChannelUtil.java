/*
 * Returns the UMENG_CHANNEL meta-data value from the app manifest as text, or an empty string when
 * it is missing or the lookup fails.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

	/**
	 * 清单meta-data UMENG_CHANNEL的渠道名，没有时为空串
	 */
	public static String getUmengChanel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf also covers values that Android parses from the manifest as
				// numbers. For example, a channel written as 1001 comes back as the Integer 1001
				// and becomes "1001".
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}
}
