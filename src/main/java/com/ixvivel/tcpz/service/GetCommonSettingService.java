/*
 * On each start command, loads cached common-settings JSON from prefs into the application's
 * appSettings, creating a DataCache if none exists. It then posts a signed request with the app id
 * and the current version code, and CommonSettingCallback handles the reply.
 */
package com.ixvivel.tcpz.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.callback.RequestCallback;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.libs.utils.AppInfoUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.tcpz.ZanApplication;
import com.ixvivel.tcpz.cache.DataCache;
import com.ixvivel.tcpz.bean.CommonSettings;

public class GetCommonSettingService extends Service {
	ZanApplication app;
	private final RequestCallback settingCallback = new CommonSettingCallback(this);

	private void requestSetting() {
		RequestParams params = new RequestParams();
		params.put("app", app.app);
		params.put("fv", String.valueOf(AppInfoUtil.getCurrentVersionCode(getApplicationContext())));
		HttpHelper.postCustomFixedParams("http://www.portal.example/api/common/setting",
				HttpHelper.customSignRequestParamsTCPZ(params), 0, settingCallback);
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
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.e("开启获取公共配置服务");
		// Assigned here rather than in onCreate, and requestSetting reads app.app, so this line
		// must run before the request.
		app = (ZanApplication) getApplication();
		String savedSetting = PrefsStore.make(getApplicationContext()).getStringData("common_setting_data", "");
		// With an empty cache, appSettings is left as it was and no DataCache is created here.
		if (!TextUtils.isEmpty(savedSetting)) {
			app.appSettings = JSONObject.parseObject(savedSetting, CommonSettings.class);
			if (app.dataCache == null) {
				app.dataCache = new DataCache();
			}
		}
		requestSetting();
		// Every start sends a fresh request, even when cached settings were loaded.
		return super.onStartCommand(intent, flags, startId);
	}
}
