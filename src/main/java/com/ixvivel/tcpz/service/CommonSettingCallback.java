/*
 * Handles the common-settings response for GetCommonSettingService: on code 200 it saves the raw
 * data string to preferences under common_setting_data, then parses it into the app's appSettings.
 * A JSON error skips the rest of the update, and that case, like a network failure, still stops
 * the service.
 */
package com.ixvivel.tcpz.service;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.callback.SimpleRequestCallback;
import com.ixvivel.http.model.BaseEntity;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.tcpz.bean.CommonSettings;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 公共配置：保存并应用，然后结束服务
 */
class CommonSettingCallback extends SimpleRequestCallback {
	private final GetCommonSettingService service;

	CommonSettingCallback(GetCommonSettingService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String response, String url, boolean isJsonRequester, int taskId) {
		try {
			BaseEntity entity = JSONObject.parseObject(response, BaseEntity.class);
			if (entity.getCode() == 200) {
				// Saving comes first, so the stored string changes even when parsing it next
				// fails.
				PrefsStore.make(service).setStringData("common_setting_data", entity.getData());
				service.app.appSettings = JSONObject.parseObject(entity.getData(), CommonSettings.class);
			}
		} catch (JSONException e) {
		}
		service.stopSelf();
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String url, boolean isJsonRequester, int taskId) {
		service.stopSelf();
	}
}
