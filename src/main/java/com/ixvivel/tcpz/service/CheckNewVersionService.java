/*
 * When created, posts a signed version-check request carrying the app name and the device model,
 * OS version and SDK version. CheckVersionCallback, which is handed this service, handles the
 * reply.
 */
package com.ixvivel.tcpz.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvivel.http.callback.RequestCallback;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.DeviceInfo;
import com.ixvivel.tcpz.bean.UpdateInfo;

/**
 * 请求版本号service
 * 
 */
public class CheckNewVersionService extends Service {
	private final String tag = "CheckNewVersionService";
	UpdateInfo versionInfo;
	/**
	 * Built when the field is initialised, so it already holds the service before onCreate sends
	 * the request.
	 */
	private RequestCallback versionCallback = new CheckVersionCallback(this);

	private void requestVersion() {
		RequestParams params = new RequestParams();
		params.put("app", "tcpz");
		// If reading device info throws, the request is sent with whatever fields were added
		// before the failure.
		try { // 设备信息可能获取失败，出错时忽略
			params.put("model", "" + DeviceInfo.getInstance(this).model);
			params.put("osversion", "" + DeviceInfo.getInstance(this).osVersion);
			params.put("sdkversion", "" + DeviceInfo.getInstance(this).sdkVersion);
		} catch (Exception e) {
		}

		HttpHelper.postCustomFixedParams("http://api.backend.example/v1/common/version",
				HttpHelper.customSignRequestParamsTCPZ(params), 0, versionCallback);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs only when the service is created; a later start while it is still running does not
		// send another request.
		requestVersion();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("CheckNewVersionService", "stopCheckVersionService");
	}
}
