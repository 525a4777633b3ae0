/*
 * Parses the upload-token response into the activity's uploadToken, or shows a toast for a non-200
 * code, malformed JSON or a network error.
 */
package com.ixvivel.tcpz.ui.record;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.callback.SimpleRequestCallback;
import com.ixvivel.http.model.BaseEntity;
import com.ixvivel.tcpz.model.upload.UploadTokenInfo;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 上传凭证的结果
 */
class UploadTokenListener extends SimpleRequestCallback {
	private final UploadVideoActivity activity;

	UploadTokenListener(UploadVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response, String url, boolean isJsonRequester, int taskId) {
		// Cleared before parsing, so the task's request flag is reset even when the JSON is bad.
		activity.requestFlags[taskId] = false;
		try {
			BaseEntity entity = JSONObject.parseObject(response, BaseEntity.class);
			if (entity.getCode() == 200) {
				// The data field is itself parsed as JSON into UploadTokenInfo.
				activity.uploadToken = JSONObject.parseObject(entity.getData(), UploadTokenInfo.class);
			} else {
				activity.showToast(entity.getMsg());
			}
		} catch (JSONException e) {
			activity.showToast("网络错误，请稍后重试");
		}
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isJsonRequester, int taskId) {
		activity.requestFlags[taskId] = false;
		// A null response means no HTTP reply arrived; any reply picks the slow-network message.
		activity.showToast(response == null ? "加载失败，请设置网络" : "网络加载较慢");
	}

	@Override
	public boolean disableListener() {
		return activity.isFinishing();
	}
}
