/*
 * Callback contract for HttpHelper requests: a hook before sending, progress, success with the
 * body text, error, and a hook after completion, each tagged with the caller's taskId.
 */
package com.ixvivel.http.callback;

import com.ixvivel.http.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public interface RequestCallback {

	void downloadProgress(long total, long current, float networkSpeed, long timeLeft, int taskId);

	void upProgress(long total, long current, float networkSpeed, long timeLeft, int taskId);

	/** true时不再回调 */
	boolean disableListener();

	/**
	 * Called with a null response on network failure and a null exception on a non-2xx status.
	 */
	void handleNetErr(Call call, Response response, Exception e, String url, boolean isJsonRequester, int taskId);

	void onBefore(BaseRequest requestBuilder, int taskId);

	void onAfter(String url, Call call, Response response, Exception e, int taskId);

	void onSuccess(String response, String url, boolean isJsonRequester, int taskId);
}
