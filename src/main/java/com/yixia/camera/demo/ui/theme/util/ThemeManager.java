/*
 * Copies every file listed under the assets Theme folder into the given cache directory in 8 KB
 * chunks, creating the directory first when it is absent.
 */
package com.yixia.camera.demo.ui.theme.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThemeManager {

	/** 主题文件在assets中的目录 */
	public static final String ASSETS_THEME = "Theme";

	/** 把assets/Theme下的主题文件复制到缓存目录，同一时间只有一个在准备 */
	public static synchronized void prepareTheme(Context context, File cacheDir) throws IOException {
		// Fails before any copying when the path is not a directory and cannot be made.
		if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
			throw new IOException("cannot create " + cacheDir);
		}
		AssetManager assets = context.getAssets();
		byte[] buffer = new byte[8192];
		for (String name : assets.list(ASSETS_THEME)) {
			try (InputStream in = assets.open(ASSETS_THEME + "/" + name);
					OutputStream out = new FileOutputStream(new File(cacheDir, name))) {
				// FileOutputStream truncates, so a file of the same name already in the cache is
				// overwritten.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
		}
	}
}
