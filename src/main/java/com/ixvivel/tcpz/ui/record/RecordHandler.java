/*
 * Handler driving the record screen: message 0 redraws progress, message 1 ends recording at the
 * limit.
 */
package com.ixvivel.tcpz.ui.record;

import android.os.Handler;
import android.os.Message;

/**
 * 0：录制中每30毫秒刷新进度条；1：到达最大时长，停止录制并进入下一步
 */
class RecordHandler extends Handler {
	private final RecordActivity activity;

	RecordHandler(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages still queued after the recorder is gone or the activity is closing are dropped.
		if (activity.recorder == null || activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 0:
			activity.progressView.invalidate();
			if (activity.recording) {
				// Re-posting itself only while recording makes the loop stop on its own once
				// recording is false.
				sendEmptyMessageDelayed(0, 30);
			}
			break;
		case 1:
			// Recording stops first, then a simulated tap on next moves to the next step.
			activity.stopRecording();
			activity.nextButton.performClick();
			break;
		}
	}
}
