/*
 * Decodes an image file in two passes: a bounds-only pass reads the size, then a real decode uses
 * a power-of-two sample size that fits the limits.
 */
package com.ixvivel.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * 按2的幂缩小读取图片，使宽高不超过maxWidth、maxHeight
	 */
	public static Bitmap getSizedBitmap(int maxWidth, int maxHeight, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample size doubles until both scaled sides fit. For example, a 4000x3000 file with
		// limits 1000x1000 goes to 2000x1500 and then 1000x750, so the sample size ends at 4.
		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
