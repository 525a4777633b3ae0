/*
 * Makes the children declared in the layout act as a single-choice row: clicking one selects it,
 * deselects the rest and reports its index.
 */
package com.ixvivel.tcpz.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 录制时长的选择条：点击其中一项即选中它
 */
public class ScrollerLinearLayout extends LinearLayout implements View.OnClickListener {

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}

	private OnItemSelectedListener listener;

	public ScrollerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children present at inflation get the click listener; views added later are not
		// wired.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
		if (getChildCount() > 0) {
			// The first child starts selected without calling the listener.
			getChildAt(0).setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(getChildAt(i) == v);
		}
		if (listener != null) {
			listener.onItemSelected(indexOfChild(v));
		}
	}
}
