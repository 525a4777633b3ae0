package com.yixia.weibo.sdk.util;

import java.io.File;

// Stands in for the VCamera SDK's file helpers.
public class FileUtil {

	public static boolean checkFile(File file) {
		return file != null && file.exists();
	}
}
