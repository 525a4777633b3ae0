/*
 * Downloads an APK described by the start extras and shows a custom notification whose progress
 * ProgressTimerTask refreshes every second while DownloadThread does the transfer. When the
 * registered listener reports completion, it opens the package installer, cancels the progress,
 * clears the saved update prefs and stops itself. If the target file already exists at the
 * expected size, the installer opens straight away with no download. FinishAllReceiver listens for
 * the finish-all broadcast from onCreate until onDestroy.
 */
package com.ixvivel.tcpz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixvivel.libs.update.DownFinishedListener;
import com.ixvivel.libs.update.Downloader;
import com.ixvivel.libs.utils.SdCardUtil;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.tcpz.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service implements DownFinishedListener {
	Timer timer;
	NotificationManager notificationManager;
	Notification notification;
	PendingIntent pendingIntent;
	/**
	 * An animation resource used as the status-bar icon.
	 */
	int iconResId = R.anim.anim_app_download;
	Downloader downloader;
	String requestUrl;
	/**
	 * downloadId is both the notification id and the suffix of the "updating" pref key; for
	 * example, id 3 uses the key "updating3".
	 */
	int downloadId, apkSize;
	RemoteViews remoteViews;
	String savePath, saveName;
	private BroadcastReceiver finishReceiver = new FinishAllReceiver(this);

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(finishReceiver, new IntentFilter("intent_action_finish_all"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Unregistering is wrapped because it throws if the receiver is not registered.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 停止进度任务并取消通知；与进度任务的显示互斥，取消后不再显示 */
	synchronized void cancelProgress() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (notificationManager != null) {
			// Removes the progress notification posted under the same downloadId.
			notificationManager.cancel(downloadId);
		}
	}

	@Override
	public void onDownFinished() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(savePath, saveName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		// Runs after the installer has been started, so the progress task stops and its
		// notification goes away.
		cancelProgress();
		// Resetting this flag means the next start for this id shows the "start" ticker rather
		// than "continue".
		PrefsStore.make(getApplicationContext()).setBooleanData(
				"updating" + downloadId, false);
		// The saved update url, path and name are all reset to empty strings.
		PrefsStore.make(getApplicationContext()).setStringData("update_url", "");
		PrefsStore.make(getApplicationContext()).setStringData("update_path", "");
		PrefsStore.make(getApplicationContext()).setStringData("update_name", "");
		stopSelf();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each early exit shows a toast, keeps the default return value and calls stopSelf.
		if (!SdCardUtil.isSDCardAvailable()) {
			ToastUtil.showToastShort(getApplicationContext(), "内存卡不可用");
			int result = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return result;
		}

		if (intent == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			int result = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return result;
		}

		if (intent.getExtras() == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			int result = super.onStartCommand(intent, flags, startId);
			stopSelf();
			return result;
		} else {
			Bundle bundle = intent.getExtras();
			requestUrl = bundle.getString("requestUrl");
			downloadId = bundle.getInt("downloadid");
			savePath = bundle.getString("savePath");
			saveName = bundle.getString("saveName");
			// A missing downloadid or apkSize reads as 0, because Bundle.getInt defaults to 0;
			// only the three strings are checked for null.
			apkSize = bundle.getInt("apkSize");
			if (requestUrl == null || savePath == null || saveName == null) {
				ToastUtil.showToastShort(getApplicationContext(), "下载错误");
				int result = super.onStartCommand(intent, flags, startId);
				stopSelf();
				return result;
			}
		}
		File file = new File(savePath, saveName);
		// The int apkSize is widened and compared with the file length; for example, apkSize
		// 5242880 and a 5242880-byte file skip the download.
		if (file.exists() && apkSize == file.length()) {
			Intent myIntent = new Intent();
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setAction(Intent.ACTION_VIEW);
			myIntent.setDataAndType(Uri.fromFile(new File(savePath, saveName)),
					"application/vnd.android.package-archive");
			startActivity(myIntent);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		downloader = new Downloader(downloadId, requestUrl, savePath,
				savePath, saveName);
		downloader.registerDownFinishedListener(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = iconResId;
		notification.when = System.currentTimeMillis();
		// A stored true flag for this id selects the "continue" ticker text.
		if (PrefsStore.make(getApplicationContext()).getBooleanData(
				"updating" + downloadId, false)) {
			notification.tickerText = "继续下载新版本";
		} else {
			notification.tickerText = "开始下载新版本";
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				new Intent(), 0);
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_app_download);
		remoteViews.setTextViewText(R.id.notificationTitle, "下载:" + saveName);
		remoteViews.setTextViewText(R.id.notificationPercent, "0%");
		// The bar starts at 0 out of a maximum of 100, matching the "0%" text.
		remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(downloadId, notification);
		// Any earlier timer is cancelled, so a repeated start does not leave two progress tasks
		// running.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new ProgressTimerTask(this);
		// The progress task runs at once and then every 1000 ms until cancelProgress or onDestroy
		// cancels the timer.
		timer.schedule(task, 0, 1000);
		new DownloadThread(this).start();
		return super.onStartCommand(intent, flags, startId);
	}
}
