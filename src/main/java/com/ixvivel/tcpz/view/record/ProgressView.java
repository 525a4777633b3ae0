/*
 * Draws a recording bar on top of the view's own drawing. It fills a rectangle from the left edge
 * for the share of the maximum duration that the current media has recorded, then draws a 2-pixel
 * mark at the 3000 ms point. Both setters call invalidate so the bar redraws at once.
 */
package com.ixvivel.tcpz.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录制进度条：已录时长占最大时长的比例，3秒处有最短时长的标记
 */
public class ProgressView extends View {
	private final Paint progressPaint = new Paint();
	private final Paint markPaint = new Paint();
	private com.yixia.weibo.sdk.model.MediaObject mediaObject;
	private int maxDuration = 10000;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint.setColor(0xffff5a00);
		markPaint.setColor(0xffffffff);
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
		invalidate();
	}

	public void setData(com.yixia.weibo.sdk.model.MediaObject mediaObject) {
		this.mediaObject = mediaObject;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		if (mediaObject != null) {
			// The duration is clamped, so a recording longer than the maximum fills the width and
			// no more; with width 500 and maximum 10000, a duration of 4000 fills 200 px.
			int duration = Math.min(mediaObject.getDuration(), maxDuration);
			canvas.drawRect(0, 0, width * (float) duration / maxDuration, getHeight(), progressPaint);
		}
		// The mark is drawn even before any data is set; at width 500 and maximum 10000 it sits at
		// 150 px.
		float mark = width * 3000f / maxDuration;
		canvas.drawRect(mark, 0, mark + 2, getHeight(), markPaint);
	}
}
