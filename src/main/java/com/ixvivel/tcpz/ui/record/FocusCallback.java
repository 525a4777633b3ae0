/*
 * Autofocus callback that hides the focusing icon when focusing ends.
 */
package com.ixvivel.tcpz.ui.record;

import android.hardware.Camera;
import android.view.View;

import com.ixvivel.tcpz.R;

/**
 * 对焦结束后隐藏对焦图标
 */
class FocusCallback implements Camera.AutoFocusCallback {
	private final RecordActivity activity;

	FocusCallback(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Runs on success and failure alike, so the icon never stays on screen.
		activity.findViewById(R.id.iv_record_focusing).setVisibility(View.GONE);
	}
}
