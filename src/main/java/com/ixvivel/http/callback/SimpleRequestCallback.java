/*
 * Base callback that leaves only onSuccess and handleNetErr to subclasses. The progress, before
 * and after hooks are empty.
 */
package com.ixvivel.http.callback;

import com.ixvivel.http.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 只关心结果的回调：进度、请求前后不处理，一直回调
 */
public abstract class SimpleRequestCallback implements RequestCallback {

	@Override
	public void downloadProgress(long total, long current, float networkSpeed, long timeLeft, int taskId) {
	}

	@Override
	public void upProgress(long total, long current, float networkSpeed, long timeLeft, int taskId) {
	}

	@Override
	public boolean disableListener() {
		// False means HttpHelper delivers every step (onBefore, the result, onAfter) unless the
		// call was canceled or a subclass overrides this method.
		return false;
	}

	@Override
	public void onBefore(BaseRequest requestBuilder, int taskId) {
	}

	@Override
	public void onAfter(String url, Call call, Response response, Exception e, int taskId) {
	}
}
