/*
 * On any broadcast it is registered for, this receiver removes UpdateService's progress
 * notification and stops the service.
 */
package com.ixvivel.tcpz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 退出应用时停止下载的通知和服务
 */
class FinishAllReceiver extends BroadcastReceiver {
	private final UpdateService service;

	FinishAllReceiver(UpdateService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.cancelProgress();
		service.stopSelf();
	}
}
