/*
 * Records the pending update in preferences, then runs the service's downloader. The update URL,
 * path and name are saved before downloading starts, and the "updating" flag key includes the
 * download id.
 */
package com.ixvivel.tcpz.service;

import com.ixvivel.libs.utils.PrefsStore;

/**
 * 记下正在下载的版本，然后下载；失败时结束通知和服务，下次续传
 */
class DownloadThread extends Thread {
	private final UpdateService service;

	DownloadThread(UpdateService service) {
		this.service = service;
	}

	@Override
	public void run() {
		PrefsStore prefs = PrefsStore.make(service.getApplicationContext());
		prefs.setBooleanData("updating" + service.downloadId, true);
		prefs.setStringData("update_url", service.requestUrl);
		prefs.setStringData("update_path", service.savePath);
		prefs.setStringData("update_name", service.saveName);
		// On success nothing more happens here. On failure the progress notification is removed
		// and the service stops, but the saved preference values are left in place.
		if (!service.downloader.download()) {
			service.cancelProgress();
			service.stopSelf();
		}
	}
}
