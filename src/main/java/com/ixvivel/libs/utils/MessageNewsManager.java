/*
 * Alerts about new messages in one of two ways: a notification that opens the given intent, or
 * just the default notification sound plus a vibration. A single instance holds the application
 * context. Every notification uses the same id, so each one replaces the last and clear removes
 * it.
 */
package com.ixvivel.libs.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * 新消息提醒：通知栏消息，或仅声音和震动
 */
public class MessageNewsManager {
	/**
	 * The same id for every notification, so there is at most one entry in the status bar.
	 */
	private static final int NOTIFY_ID = 1000;
	private static MessageNewsManager instance;
	private final Context context;
	private final NotificationManager manager;

	private MessageNewsManager(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized MessageNewsManager getInstance(Context context) {
		if (instance == null) {
			// The application context keeps an Activity from being held by this static instance.
			instance = new MessageNewsManager(context.getApplicationContext());
		}
		return instance;
	}

	public void sendNotity(Intent intent, String title, String text) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap opens the most recent intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// DEFAULT_ALL adds the default sound, vibration and lights. Auto-cancel removes the
		// notification once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();
		manager.notify(NOTIFY_ID, notification);
	}

	/**
	 * Plays the default notification sound when one exists, then vibrates for 300 ms, which needs
	 * the VIBRATE permission.
	 */
	public void sendNotityOnlySoundAndVibrate() {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
	}

	public void clear() {
		manager.cancel(NOTIFY_ID);
	}
}
