/*
 * Saves a bitmap as a quality-100 JPEG through SdCardUtil and turns an IOException into a logged
 * false.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

public class FileUtil {

	/**
	 * 保存图片到dir/fileName（目录不存在时创建），失败返回false
	 */
	public static boolean saveFile(Context context, String dir, String fileName, Bitmap bmp) {
		try {
			SdCardUtil.saveBmpToSDCard(bmp, 100, dir, fileName);
			return true;
		} catch (IOException e) {
			LogUtil.e("save " + dir + fileName + " failed: " + e);
			return false;
		}
	}
}
