package com.yixia.weibo.sdk.util;

import android.os.Build;

// Stands in for the VCamera SDK's Android version checks.
public class VersionUtil {

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
