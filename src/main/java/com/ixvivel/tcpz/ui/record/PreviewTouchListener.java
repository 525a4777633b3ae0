/*
 * Touch listener that focuses the camera where the preview is pressed, once recording is set up.
 */
package com.ixvivel.tcpz.ui.record;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击预览区域对焦
 */
class PreviewTouchListener implements View.OnTouchListener {
	private final RecordActivity activity;

	PreviewTouchListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.recorder == null || !activity.created) {
			// Before the recorder exists and setup is done, the touch is not consumed.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the press starts focusing. Later move and up events are consumed but ignored.
			activity.manualFocusAt(event);
		}
		return true;
	}
}
