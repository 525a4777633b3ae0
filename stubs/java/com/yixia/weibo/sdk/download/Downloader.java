/*
 * Each call starts its own thread and writes into a .tmp file, renamed to the final name only when
 * done; an I/O failure is only logged and the .tmp deleted.
 */
package com.yixia.weibo.sdk.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Stands in for the VCamera SDK's downloader: fetches a URL over HTTP into the app's download folder.
public class Downloader {

	private final Context context;

	private Downloader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Downloader getInstance(Context context) {
		return new Downloader(context);
	}

	/** 后台下载到 getExternalFilesDir(DIRECTORY_DOWNLOADS)/文件名，完成后才出现该文件 */
	public void downloadApk(final String url) {
		new Thread() {
			public void run() {
				File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				File file = new File(dir, Uri.parse(url).getLastPathSegment());
				File temp = new File(dir, file.getName() + ".tmp");
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + connection.getResponseCode());
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					temp.renameTo(file);
				} catch (IOException e) {
					Log.e("Downloader", "download " + url, e);
					temp.delete();
				}
			}
		}.start();
	}
}
