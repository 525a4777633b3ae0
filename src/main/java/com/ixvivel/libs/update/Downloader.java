/*
 * Downloads one URL over HTTP into saveName.tmp in tempPath, then renames it to saveName in
 * savePath and notifies the listener on the main thread. An existing temp file is resumed with a
 * Range header from its length. download blocks, so it belongs on a worker thread. The volatile
 * size fields let another thread poll progress while it runs.
 */
package com.ixvivel.libs.update;

import android.os.Handler;
import android.os.Looper;

import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;
import com.ixvivel.libs.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载：先写临时文件（有未完成的临时文件时续传），完成后改名为saveName并在主线程通知
 */
public class Downloader {
	private final String url;
	private final File saveFile;
	private final File tempFile;
	private volatile long downloadedSize;
	private volatile long fileSize = -1;
	/**
	 * Must be registered before download finishes to be called.
	 */
	private DownFinishedListener listener;

	public Downloader(int id, String url, String savePath, String tempPath, String saveName) {
		this.url = url;
		saveFile = new File(savePath, saveName);
		tempFile = new File(tempPath, saveName + ".tmp");
	}

	public void registerDownFinishedListener(DownFinishedListener listener) {
		this.listener = listener;
	}

	/** 已下载字节数 */
	public long getDownloadedSize() {
		return downloadedSize;
	}

	/** 文件总字节数，未知时-1 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 阻塞下载，成功返回true
	 */
	public boolean download() {
		tempFile.getParentFile().mkdirs();
		// length() is 0 when no temp file exists, so a fresh download sends no Range header.
		long start = tempFile.length();
		Request.Builder builder = new Request.Builder().url(url);
		if (start > 0) {
			builder.header("Range", "bytes=" + start + "-");
		}
		Response response = null;
		try {
			response = OkHttp3Instrumentation.newOkHttpClient().newCall(builder.build()).execute();
			if (!response.isSuccessful()) {
				LogUtil.e("download " + url + " failed: HTTP " + response.code());
				return false;
			}
			// Only 206 means the server honored the range. A 200 carries the whole file, so the
			// temp file is rewritten from zero.
			boolean append = response.code() == 206;
			ResponseBody body = response.body();
			downloadedSize = append ? start : 0;
			// Total equals bytes already held plus the remaining length. For example, resuming at
			// 4000 with contentLength 6000 gives 10000. An unknown length stays -1.
			fileSize = body.contentLength() < 0 ? -1 : downloadedSize + body.contentLength();
			InputStream in = body.byteStream();
			OutputStream out = new FileOutputStream(tempFile, append);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					downloadedSize += n;
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil.e("download " + url + " failed: " + e);
			return false;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		// On a failed rename, false is returned and the temp file stays where it is.
		if (!tempFile.renameTo(saveFile)) {
			return false;
		}
		if (listener != null) {
			// The listener runs only after a successful rename. It is posted to the main looper,
			// so the call happens after download has returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onDownFinished();
				}
			});
		}
		return true;
	}
}
