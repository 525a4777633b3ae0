package com.yixia.weibo.sdk;

// Stands in for the VCamera SDK's recorder error listener.
public interface OnErrorListener {

	void onVideoError(int what, int extra);

	void onAudioError(int what, String message);
}
