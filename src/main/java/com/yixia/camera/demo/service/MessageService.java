/*
 * Shows a promotion for a video editor app when started: each start records the last message time,
 * reads the notification text, download URL and open URL from SdkContext, and dispatches on the
 * int extra "messageTypeKey" with 0 for a notification, 1 for a system-alert dialog and 2 for an
 * APK download through Downloader. The notification and the dialog both check whether the package
 * "com.yixia.videoeditor" is installed; if so they open openUrl with ACTION_VIEW, otherwise they
 * lead to the download. The notification's download path restarts this same service with type 2,
 * and the dialog's click handlers use the URLs stored by the last onStart.
 */
package com.yixia.camera.demo.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;

import com.yixia.camera.demo.log.Logger;
import com.yixia.camera.demo.prefs.Preferences;
import com.yixia.weibo.sdk.SdkContext;
import com.yixia.weibo.sdk.download.Downloader;

import java.util.List;

public class MessageService extends Service {

	private NotificationManager notificationManager;
	private Downloader downloader;
	private String notificationText;
	String downloadUrl;
	String openUrl;
	private int messageType;

	/**
	 * Static and bound to the main looper, so dialogs posted through it are shown on the UI thread
	 * whichever thread posts.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		Logger.e("MessageService onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.e("MessageService onCreate");

		// The downloader is fetched once per service creation and reused by every later download
		// request.
		downloader = Downloader.getInstance(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.e("MessageService onStart");
        // A null intent returns before the message time is recorded or any text or URL is read.
        if (intent == null) {
            return;
        }
        Preferences.putLastMessageTime(SdkContext.getContext());
        notificationText = SdkContext.getNotificationText();
        downloadUrl = SdkContext.getDownloadUrl();
        openUrl = SdkContext.getOpenUrl();
        // A start without the extra defaults to 0 and shows the notification; values other than 0,
        // 1 and 2 only record the message time.
        messageType = intent.getIntExtra("messageTypeKey", 0);

        if (messageType == 0) {
            showNotification();
        } else if (messageType == 1) {
            showSystemDialog();
        } else if (messageType == 2) {
            startDownload(downloadUrl);
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		Logger.e("MessageService onDestroy");
	}

	final void startDownload(String url) {
		downloader.downloadApk(url);
	}

	/**
	 * Scans every installed package and stops at the first case-insensitive name match.
	 */
	final boolean isVideoEditorInstalled() {
		List<PackageInfo> packages = SdkContext.getContext().getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageInfo.packageName.equalsIgnoreCase("com.yixia.videoeditor")) {
				return true;
			}
		}
		return false;
	}

	private void showNotification() {

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.icon = android.R.drawable.ic_dialog_info;
		try {
			if (isVideoEditorInstalled()) {
				// 点击跳转视频编辑服务
				Intent videoEditorIntent = new Intent(
						Intent.ACTION_VIEW);
				videoEditorIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				videoEditorIntent.setData(Uri.parse(openUrl));
				PendingIntent pendingStartEditor = PendingIntent.getActivity(
						this, 0, videoEditorIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(SdkContext.getContext(),
						notificationText, "打开秒拍", pendingStartEditor);

			} else {
				// Tapping this notification starts this service again with type 2, so onStart
				// routes it to startDownload.
				Intent intent = new Intent(this, MessageService.class);
				intent.putExtra("messageTypeKey", 2);
				PendingIntent pendingIntent = PendingIntent.getService(this, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(SdkContext.getContext(),
						notificationText, "下载秒拍", pendingIntent);
			}
			// A fixed id of 10 means a later notification replaces the previous one instead of
			// stacking.
			notificationManager.notify(10, notification);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Logger.e("show notification");
	}

	public void showSystemDialog() {

		String buttonText = isVideoEditorInstalled() ? "打开秒拍" : "下载秒拍";
		// The dialog is built on the SdkContext context, not on the service.
		AlertDialog.Builder builder = new AlertDialog.Builder(SdkContext.getContext());
		builder.setMessage(notificationText);
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Installation is checked again at click time, so the action follows the state
				// then, not when the button text was chosen.
				if (isVideoEditorInstalled()) {

					Intent intent = new Intent();
					intent.setData(Uri.parse(openUrl));
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				} else {
					startDownload(downloadUrl);
				}

				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final AlertDialog alertDialog = builder.create();
		// A system-alert window type lets the dialog appear from a service without an activity,
		// which needs the system alert window permission.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		// The show call is posted to the main handler from a new thread, so it always runs on the
		// main looper.
		new Thread() {
			public void run() {

				MessageService.this.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						alertDialog.show();
					}
				});

			}

			;
		}.start();

	}

}
