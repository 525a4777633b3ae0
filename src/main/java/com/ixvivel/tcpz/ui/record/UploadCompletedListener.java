/*
 * Receives the end of a resumable OSS upload on the SDK's thread, records the outcome in one field
 * and reposts itself to the UI thread. There, run() clears the uploading flag, marks whether the
 * upload succeeded and relabels the upload button.
 */
package com.ixvivel.tcpz.ui.record;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

/**
 * 上传结束：在主线程标记已上传，失败时可重新上传
 */
class UploadCompletedListener implements OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>, Runnable {
	private final UploadVideoActivity activity;
	/**
	 * Written on the SDK callback thread and read in run() on the UI thread; each outcome
	 * overwrites it.
	 */
	private boolean success;

	UploadCompletedListener(UploadVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
		success = true;
		activity.runOnUiThread(this);
	}

	@Override
	public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
		success = false;
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		activity.uploading = false;
		activity.uploaded = success;
		activity.uploadView.setText(success ? "上传成功" : "重新上传");
		if (!success) {
			activity.showToast("上传失败，请重试");
		}
	}
}
