/*
 * Timer task that moves each countdown tick onto the UI thread.
 */
package com.ixvivel.tcpz.ui.account;

import java.util.TimerTask;

/**
 * 每秒把倒计时的一步交给主线程
 */
class CountdownTimerTask extends TimerTask {
	private final PhoneLoginActivity activity;
	private final CountdownCallback callback;

	CountdownTimerTask(PhoneLoginActivity activity, CountdownCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Timer runs tasks on its own thread, and views may only change on the UI thread.
		activity.runOnUiThread(callback);
	}
}
