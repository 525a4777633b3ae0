/*
 * Checks whether external storage is mounted, and writes a bitmap as a JPEG file, creating the
 * folder first.
 */
package com.ixvivel.libs.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdCardUtil {

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 以JPEG保存图片到dir/fileName，目录不存在时创建
	 */
	public static void saveBmpToSDCard(Bitmap bmp, int quality, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		// isDirectory is tested first because mkdirs returns false for a folder that already
		// exists.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			// Closing in finally releases the file even when compress throws.
			out.close();
		}
	}
}
