/*
 * A FrameLayout that lets its PullableWebView child be dragged down at its top edge or up at its
 * bottom edge, moving the child by translation, and on release past a 60dp threshold calls
 * onRefresh or onLoadMore. onInterceptTouchEvent decides when to take the gesture, onTouchEvent
 * moves and settles the child, and the busy flag blocks new pulls until refreshFinish clears it
 * and moves the child back to 0.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包住一个PullableWebView（直接子View）：在顶部下拉超过阈值松开即刷新，在底部上拉即加载更多，
 * 完成后调用refreshFinish复位
 */
public class PullToRefreshLayout extends FrameLayout {
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout layout);

		void onLoadMore(PullToRefreshLayout layout);
	}

	private final int touchSlop;
	/**
	 * Offset in pixels (60dp) that a release must reach; the child also rests at plus or minus
	 * this value while busy.
	 */
	private final int threshold;
	private OnRefreshListener listener;
	private float downY;
	/**
	 * Current translation of the child; positive means pulled down.
	 */
	private float offset;
	private boolean busy;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 刷新或加载结束，result为0表示成功 */
	public void refreshFinish(int result) {
		busy = false;
		move(0);
	}

	/**
	 * Searches the children on every call and returns the first PullableWebView, or null when
	 * there is none.
	 */
	private PullableWebView pullable() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof PullableWebView) {
				return (PullableWebView) getChildAt(i);
			}
		}
		return null;
	}

	private void move(float y) {
		offset = y;
		View child = pullable();
		if (child != null) {
			child.setTranslationY(y);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !busy) {
			PullableWebView view = pullable();
			float dy = ev.getY() - downY;
			// The gesture is taken only after it passes touch slop in a direction the child
			// allows, so short moves and normal web scrolling stay with the child.
			return view != null && ((dy > touchSlop && view.canPullDown()) || (dy < -touchSlop && view.canPullUp()));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event keeps the rest of the gesture coming here when no child
			// consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!busy) {
				// The offset is half the finger distance from the down point: a 150px drag moves
				// the child 75px.
				move((ev.getY() - downY) / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With |offset| at or past threshold, a positive offset means refresh and a negative
			// one load-more, and the child parks at plus or minus threshold until refreshFinish.
			if (!busy && Math.abs(offset) >= threshold && listener != null) {
				busy = true;
				boolean refresh = offset > 0;
				move(refresh ? threshold : -threshold);
				if (refresh) {
					listener.onRefresh(this);
				} else {
					listener.onLoadMore(this);
				}
			} else if (!busy) {
				move(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
