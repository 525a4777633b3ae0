/*
 * Posted runnable that calls VideoSearchActivity.invokeSuperPostDelayedInit with its activity.
 */
package com.ixvivel.tcpz.ui.discovery;

class SearchDelayRunnable implements Runnable {
	private final VideoSearchActivity activity;

	SearchDelayRunnable(VideoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		VideoSearchActivity.invokeSuperPostDelayedInit(activity);
	}
}
