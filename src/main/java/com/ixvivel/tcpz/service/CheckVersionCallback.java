/*
 * Handles the version-check response for CheckNewVersionService: it unwraps the data field, stores
 * the parsed UpdateInfo on the service, and opens UpdateDialogActivity when the update has both a
 * message and a download URL and UpdateService is not running. A success, a JSON parse error and a
 * network failure each end by stopping the service.
 */
package com.ixvivel.tcpz.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.callback.SimpleRequestCallback;
import com.ixvivel.http.model.BaseEntity;
import com.ixvivel.tcpz.bean.UpdateInfo;
import com.ixvivel.tcpz.ui.UpdateDialogActivity;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 版本信息：有新版本且没有正在下载时弹出升级对话框，然后结束服务
 */
class CheckVersionCallback extends SimpleRequestCallback {
	private final CheckNewVersionService service;

	CheckVersionCallback(CheckNewVersionService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String response, String url, boolean isJsonRequester, int taskId) {
		try {
			BaseEntity entity = JSONObject.parseObject(response, BaseEntity.class);
			if (entity.getCode() == 200 && !TextUtils.isEmpty(entity.getData())) {
				service.versionInfo = JSONObject.parseObject(entity.getData(), UpdateInfo.class);
				if (!TextUtils.isEmpty(service.versionInfo.getMsg())
						&& !TextUtils.isEmpty(service.versionInfo.getDownload_url()) && !isUpdating()) {
					Intent intent = new Intent(service, UpdateDialogActivity.class);
					intent.putExtra("version", service.versionInfo);
					// A service is not an activity, so starting an activity from it needs the
					// new-task flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
				}
			}
		} catch (JSONException e) {
		}
		service.stopSelf();
	}

	private boolean isUpdating() {
		ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans running services for UpdateService's class name; a match means an update is
		// already downloading, and no dialog is opened.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (UpdateService.class.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isJsonRequester, int taskId) {
		service.stopSelf();
	}
}
