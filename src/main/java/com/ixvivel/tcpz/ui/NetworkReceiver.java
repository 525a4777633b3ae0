/*
 * Reacts to network broadcasts for either an APPWebActivity or a WebFragment. Whichever
 * constructor ran sets one target, and each expression picks that target's fields.
 */
package com.ixvivel.tcpz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixvivel.libs.utils.NetworkUtil;

/**
 * 网络变化：断网时显示错误页，恢复后重新加载出错的页面
 */
class NetworkReceiver extends BroadcastReceiver {

	private APPWebActivity web;
	private WebFragment fragment;

	NetworkReceiver(APPWebActivity web) {
		this.web = web;
	}

	NetworkReceiver(WebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The error flag is read first, and comes from different field names on the two hosts.
		boolean loadError = web != null ? web.hasLoadError : fragment.loadError;
		// Offline shows the error layout. Online reloads only if the last load failed, and
		// otherwise does nothing.
		if (!NetworkUtil.getInstacne(context).isAvailable()) {
			(web != null ? web.errorLayout : fragment.errorLayout).setVisibility(View.VISIBLE);
		} else if (loadError) {
			(web != null ? web.webView : fragment.webView).reload();
		}
	}
}
