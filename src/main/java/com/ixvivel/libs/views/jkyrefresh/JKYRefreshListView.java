/*
 * A ListView that opens a text header when the user drags down at the top and reloads once
 * released past a threshold, and that loads more when scrolling stops at the last row or when the
 * footer is tapped. Touch moves resize the header through setHeaderHeight, and the release decides
 * between starting a refresh and collapsing the header. The refreshing and loading flags gate the
 * listener calls: until onFinishRefresh no new refresh or load starts, and until onFinishLoadMore
 * no further load starts.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（滚到底部或点击底部）加载更多的ListView
 */
public class JKYRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface PullableViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final JKYRefreshFooter footer;
	/**
	 * Pull distance in pixels (60dp) that arms a refresh; it is also the height the header holds
	 * while a refresh runs.
	 */
	private final int refreshHeight;
	private PullableViewListener listener;
	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw Y of the previous touch event, or -1 between gestures, so the first move of a gesture
	 * adds no distance.
	 */
	private float lastY = -1;

	public JKYRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// The header starts at height 0, which hides it; afterwards only its layout height and
		// text change.
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the list does not treat it as a clickable item.
		addHeaderView(header, null, false);
		footer = new JKYRefreshFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setPullableViewListener(PullableViewListener listener) {
		this.listener = listener;
	}

	public void setPullToRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setContentVisible(enable);
	}

	public JKYRefreshFooter getFooterView() {
		return footer;
	}

	public void onFinishRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void onFinishLoadMore() {
		loading = false;
		footer.setLoading(false);
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag clamp to 0.
		header.getLayoutParams().height = Math.max(height, 0);
		// The refreshing label wins, else the release label once the height reaches refreshHeight,
		// else the pull label.
		header.setText(refreshing ? "正在刷新…" : height >= refreshHeight ? "松开刷新" : "下拉刷新");
		header.requestLayout();
	}

	private void startLoadMore() {
		// A load never starts while another load or a refresh runs, or when no listener is set.
		if (loadEnable && !loading && !refreshing && listener != null) {
			loading = true;
			footer.setLoading(true);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = header.getLayoutParams().height;
			// The header follows the finger only at the top of the list; once it is partly open,
			// upward moves shrink it too, and consuming the event stops the list from scrolling
			// meanwhile.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
				// Finger travel is halved and truncated: a 40px move grows the header by 20px, a
				// 3px move by 1px, so reaching 60dp takes about 120dp of drag.
				setHeaderHeight(height + (int) (dy / 2));
				return true;
			}
			break;
		// Every action other than down and move ends the gesture here and resets lastY.
		default:
			lastY = -1;
			// At or past refreshHeight the refresh starts and the header snaps to exactly
			// refreshHeight; otherwise it collapses, unless a refresh is already running.
			if (refreshEnable && !refreshing && header.getLayoutParams().height >= refreshHeight && listener != null) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// Down, release and unconsumed moves still reach ListView, so taps and normal scrolling
		// keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when scrolling settles with the
		// footer row on screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
