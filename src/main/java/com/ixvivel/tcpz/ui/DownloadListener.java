/*
 * Handles downloads started from a WebView. The URL goes to the system DownloadManager, which
 * saves the file into the public Downloads directory and shows a notification.
 */
package com.ixvivel.tcpz.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.ixvivel.libs.utils.ToastUtil;

/**
 * 网页中的下载交给系统下载管理，完成时有通知和广播
 */
class DownloadListener implements android.webkit.DownloadListener {

	private final Context context;

	DownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		DownloadManager.Request request;
		try {
			request = new DownloadManager.Request(Uri.parse(url));
		} catch (IllegalArgumentException e) { // 只能下载http和https地址
			// An unsupported address only shows a toast, and nothing is queued.
			ToastUtil.showToastShort(context, "无法下载该文件");
			return;
		}
		request.setMimeType(mimetype);
		// The notification stays visible during the download and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The file name is guessed from the URL, the Content-Disposition header and the MIME type.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		ToastUtil.showToastShort(context, "开始下载");
	}
}
