/*
 * A LinearLayout with no added behaviour, used as its own type to hold the snapshot views.
 */
package com.ixvivel.tcpz.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 视频截图的容器
 */
public class SnapGroupLayout extends LinearLayout {

	public SnapGroupLayout(Context context) {
		super(context);
	}

	public SnapGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
