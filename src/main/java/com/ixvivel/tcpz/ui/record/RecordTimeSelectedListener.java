/*
 * Maps the selected duration item to the recorder's maximum length and updates the progress bar.
 */
package com.ixvivel.tcpz.ui.record;

import com.ixvivel.tcpz.view.record.ScrollerLinearLayout;

/**
 * 选择最大录制时长（与时长选择条的各项对应）
 */
class RecordTimeSelectedListener implements ScrollerLinearLayout.OnItemSelectedListener {
	/**
	 * Indexed by item position. Position 1 gives 30000, and a position beyond 2 throws.
	 */
	static final int[] DURATIONS = { 10000, 30000, 60000 };
	private final RecordActivity activity;

	RecordTimeSelectedListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int position) {
		// The activity field and the progress view are set together so both use the same limit.
		activity.maxDuration = DURATIONS[position];
		activity.progressView.setMaxDuration(activity.maxDuration);
	}
}
