/*
 * Error-button listener that retries loading the first page of videos.
 */
package com.ixvivel.tcpz.ui.discovery;

import android.view.View;

/**
 * 加载失败后重试第一页
 */
class ErrorRetryListener implements View.OnClickListener {
	private final VideoListActivity activity;

	ErrorRetryListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The button is hidden and loading text shown before the request, so it cannot be tapped
		// twice mid-load.
		activity.errorButton.setVisibility(View.GONE);
		activity.errorText.setText("加载中…");
		activity.loadFirstPage();
	}
}
