/*
 * Main-looper handler that hides the host's loading view when message 0 arrives. It works for
 * either an activity or a fragment.
 */
package com.ixvivel.tcpz.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 网页加载超时(消息0)时关闭加载框
 */
class TimeoutHandler extends Handler {

	private APPWebActivity web;
	private WebFragment fragment;

	TimeoutHandler(APPWebActivity web) {
		super(Looper.getMainLooper());
		this.web = web;
	}

	TimeoutHandler(WebFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any what other than 0 is ignored. The main looper means hideLoading runs on the UI
		// thread.
		if (msg.what == 0) {
			if (web != null) {
				web.hideLoading();
			} else {
				fragment.hideLoading();
			}
		}
	}
}
