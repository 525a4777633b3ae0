package com.yixia.weibo.sdk.d;

import java.io.File;

// Stands in for the VCamera SDK's file helpers.
public class f {

	public static boolean checkFile(File file) {
		return file != null && file.exists();
	}
}
