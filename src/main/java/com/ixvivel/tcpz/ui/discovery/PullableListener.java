/*
 * Routes the video list's pull gestures to the activity: pull-down reloads the first page, pull-up
 * fetches the next page.
 */
package com.ixvivel.tcpz.ui.discovery;

import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;

/**
 * 下拉刷新第一页，上拉加载下一页
 */
class PullableListener implements JKYRefreshListView.PullableViewListener {
	private final VideoListActivity activity;

	PullableListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadFirstPage();
	}

	@Override
	public void onLoadMore() {
		activity.loadNextPage();
	}
}
