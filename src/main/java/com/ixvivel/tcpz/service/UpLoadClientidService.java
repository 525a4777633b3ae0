/*
 * Sends the push client id to the backend in a signed request each time the service is started
 * with an intent. UploadClientidCallback, which is handed this service, handles the reply.
 */
package com.ixvivel.tcpz.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.LogUtil;

/**
 * 上传个推id
 * 
 */

public class UpLoadClientidService extends Service {

	private void uploadClientId(Context context) {
		RequestParams params = new RequestParams();
		// Prefers the id the push receiver saved to prefs, and only asks PushManager when that
		// entry is empty.
		String clientid = PrefsStore.make(context).getStringData("clientid", "");
		if (TextUtils.isEmpty(clientid)) {
			clientid = PushManager.getInstance().getClientid(this);
		}
		params.put("client_id", clientid);
		HttpHelper.postCustomFixedParams("http://api.backend.example/v1/login/resetClientId",
				HttpHelper.customSignRequestParamsTCPZ(params), 0, new UploadClientidCallback(this));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("上传设备信息结束");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the system restarts the service with a null intent, nothing is uploaded.
		if (intent != null) {
			uploadClientId(getApplicationContext());
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
