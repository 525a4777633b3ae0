/*
 * A WebView that tells its enclosing PullToRefreshLayout whether a pull may start, combining a
 * per-direction switch with whether it can still scroll that way; both switches start on.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可在PullToRefreshLayout中下拉刷新、上拉加载的WebView
 */
public class PullableWebView extends WebView {
	private boolean refresh = true;
	private boolean load = true;

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public void setLoad(boolean load) {
		this.load = load;
	}

	/** 已在顶部且允许刷新 */
	boolean canPullDown() {
		return refresh && !canScrollVertically(-1);
	}

	/** 已在底部且允许加载 */
	boolean canPullUp() {
		return load && !canScrollVertically(1);
	}
}
