/*
 * Ends UpLoadClientidService after its upload request: success logs the response, failure logs an
 * error, and both stop the service. The response body is only logged.
 */
package com.ixvivel.tcpz.service;

import com.ixvivel.http.callback.SimpleRequestCallback;
import com.ixvivel.libs.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 上传个推id结束后结束服务
 */
class UploadClientidCallback extends SimpleRequestCallback {
	private final UpLoadClientidService service;

	UploadClientidCallback(UpLoadClientidService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String response, String url, boolean isJsonRequester, int taskId) {
		LogUtil.d("UpLoadClientidService", response);
		service.stopSelf();
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isJsonRequester, int taskId) {
		LogUtil.e("UpLoadClientidService", "上传个推id失败");
		service.stopSelf();
	}
}
