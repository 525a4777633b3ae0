/*
 * Pull-to-refresh listener that reloads the WebView of whichever host the constructor bound.
 */
package com.ixvivel.tcpz.ui;

import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;

/**
 * 下拉刷新重新加载网页，加载完成时结束刷新
 */
class RefreshListener implements PullToRefreshLayout.OnRefreshListener {

	private APPWebActivity web;
	private WebFragment fragment;

	RefreshListener(APPWebActivity web) {
		this.web = web;
	}

	RefreshListener(WebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		(web != null ? web.webView : fragment.webView).reload();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}
}
