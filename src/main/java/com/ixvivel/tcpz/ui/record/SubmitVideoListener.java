/*
 * Handles the publish-video reply. Success deletes the temporary files and closes the page;
 * failures show a toast and keep the page open.
 */
package com.ixvivel.tcpz.ui.record;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.callback.SimpleRequestCallback;
import com.ixvivel.http.model.BaseEntity;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 发布视频的结果：成功时删除截图并关闭页面
 */
class SubmitVideoListener extends SimpleRequestCallback {
	private final UploadVideoActivity activity;

	SubmitVideoListener(UploadVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response, String url, boolean isJsonRequester, int taskId) {
		activity.hideLoading();
		// The request flag for this task id is cleared before parsing, so a bad reply still frees
		// it for another try.
		activity.requestFlags[taskId] = false;
		BaseEntity entity;
		try {
			entity = JSONObject.parseObject(response, BaseEntity.class);
		} catch (JSONException e) {
			activity.showToast("网络错误，请稍后重试");
			return;
		}
		if (entity.getCode() == 200) {
			activity.showToast("发布成功");
			// The thumbnail's parent directory, not the file itself, goes to deleteTemp. This
			// happens only on success, so files stay for a retry after a failure.
			activity.deleteTemp(new File(activity.thumbFilePath).getParentFile());
			activity.finish();
		} else {
			activity.showToast(entity.getMsg());
		}
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isJsonRequester, int taskId) {
		activity.hideLoading();
		activity.requestFlags[taskId] = false;
		// A null response means no reply arrived at all, which gives the set-network message. Any
		// reply gives the slow-network message.
		activity.showToast(response == null ? "加载失败，请设置网络" : "网络加载较慢");
	}

	@Override
	public boolean disableListener() {
		// Returns true once the activity is finishing.
		return activity.isFinishing();
	}
}
