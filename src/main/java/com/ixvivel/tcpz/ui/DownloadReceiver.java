/*
 * Broadcast receiver that shows a short toast saying the download finished. It keeps no state.
 */
package com.ixvivel.tcpz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivel.libs.utils.ToastUtil;

/**
 * 网页中的下载完成
 */
class DownloadReceiver extends BroadcastReceiver {

	DownloadReceiver() {
	}

	DownloadReceiver(WebFragment fragment) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Fires for any intent delivered to it, without checking its action or extras.
		ToastUtil.showToastShort(context, "下载完成");
	}
}
