/*
 * Forwards OSS resumable-upload progress to the upload activity's handler, so the display is
 * updated on that handler's thread.
 */
package com.ixvivel.tcpz.ui.record;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

/**
 * 上传进度交给主线程显示
 */
class UploadProgressListener implements OSSProgressCallback<ResumableUploadRequest> {
	private final UploadVideoActivity activity;

	UploadProgressListener(UploadVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
		// The current and total sizes travel as int in arg1 and arg2. Only values up to
		// Integer.MAX_VALUE survive the cast from long unchanged.
		activity.handler.obtainMessage(activity.msgUploadProgress, (int) currentSize, (int) totalSize).sendToTarget();
	}
}
