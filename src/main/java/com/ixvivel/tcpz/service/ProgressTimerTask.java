/*
 * Timer task that writes the download percentage into the notification's RemoteViews and re-posts
 * the notification.
 */
package com.ixvivel.tcpz.service;

import com.ixvivel.tcpz.R;

import java.util.TimerTask;

/**
 * 每秒更新通知栏的下载进度
 */
class ProgressTimerTask extends TimerTask {
	private final UpdateService service;

	ProgressTimerTask(UpdateService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// The percentage is downloaded size times 100 divided by apkSize, so 3,000,000 of
		// 12,000,000 gives 25. An unknown or zero size shows 0.
		int percent = service.apkSize > 0 ? (int) (service.downloader.getDownloadedSize() * 100 / service.apkSize) : 0;
		service.remoteViews.setTextViewText(R.id.notificationPercent, percent + "%");
		service.remoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
		// The notify call runs under the service's monitor, and only while service.timer is
		// non-null.
		synchronized (service) {
			if (service.timer != null) { // 下载结束或停止后不再显示
				service.notificationManager.notify(service.downloadId, service.notification);
			}
		}
	}
}
