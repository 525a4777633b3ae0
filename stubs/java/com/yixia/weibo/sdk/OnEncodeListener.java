package com.yixia.weibo.sdk;

// Stands in for the VCamera SDK's encode listener (called on the main thread).
public interface OnEncodeListener {

	void onEncodeStart();

	void onEncodeProgress(int progress);

	void onEncodeComplete();

	void onEncodeError();
}
