/*
 * Application object that holds app-wide state. On start it restores the login flag and user from
 * preferences and ensures a persistent uuid. It also tries to read the device id, counts started
 * activities to track whether any screen is in the foreground, initialises the VCamera SDK and
 * starts AssertService. getProxy lazily creates a single ProxyServer per application and hands it
 * out.
 */
package com.ixvivel.tcpz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.tcpz.bean.CommonSettings;
import com.ixvivel.tcpz.cache.DataCache;
import com.ixvivel.tcpz.media.proxy.ProxyServer;
import com.ixvivel.tcpz.model.UserInfo;
import com.ts.frescouse.FrescoAPP;
import com.yixia.camera.demo.service.AssertService;
import com.yixia.weibo.sdk.VCamera;

import java.io.File;
import java.util.UUID;

public class ZanApplication extends FrescoAPP {
	public boolean isLoggedIn;
	public UserInfo userInfo;
	public DataCache dataCache = new DataCache();
	public CommonSettings appSettings = new CommonSettings();
	public int unreadMessageCount;
	/** 应用界面已启动（启动页设置） */
	public boolean isAppVisible;
	/** 有界面在前台 */
	public boolean isInForeground;
	public String deviceId;
	public String uuid;
	/** 请求公共配置时的应用标识 */
	public String app = "tcpz";
	/** 已登录时启动页停留的时间，毫秒 */
	public long startLoadingDuration = 1000;
	private ProxyServer proxy;
	private int startedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		PrefsStore prefs = PrefsStore.make(this);
		String user = prefs.getStringData("userinfo", "");
		// The user counts as logged in only if the stored flag is true and the stored user JSON is
		// non-empty. Only then is the JSON parsed into userInfo.
		isLoggedIn = prefs.getBooleanData("isLogin", false) && !TextUtils.isEmpty(user);
		if (isLoggedIn) {
			userInfo = JSONObject.parseObject(user, UserInfo.class);
		}
		uuid = prefs.getStringData("uuid", "");
		// The uuid is generated on first launch and saved, so later launches reuse it until the
		// preferences are cleared.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			prefs.setStringData("uuid", uuid);
		}
		// deviceId stays null when the permission is missing.
		try {
			deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) { // 没有READ_PHONE_STATE权限
		}
		// The foreground state follows a count of started activities. If A starts (count 1), B
		// starts (2) and A stops (1), the app is still in the foreground. When B stops (0), it
		// becomes false.
		registerActivityLifecycleCallbacks(new ForegroundCallbacks());

		// VCamera SDK：视频缓存目录，秒拍推广的提示文字、下载地址和打开地址
		VCamera.initialize(this, new File(getCacheDir(), "VCamera").getPath(), "秒拍，10秒拍大片",
				"http://download.miaopai.example/miaopai.apk", "miaopai://open");
		startService(new Intent(this, AssertService.class));
	}

	/** 已登录用户的uid，未登录为空（getUserId是Context已有的方法） */
	public String getUid() {
		// This returns an empty string instead of null when nobody is logged in or no user was
		// parsed.
		return isLoggedIn && userInfo != null ? userInfo.getUid() : "";
	}

	public static ProxyServer getProxy(Context context) {
		// Any context of this app leads to the same Application, so every caller shares one proxy
		// instance.
		ZanApplication app = (ZanApplication) context.getApplicationContext();
		if (app.proxy == null) {
			app.proxy = new ProxyServer(app);
		}
		return app.proxy;
	}

	/** 记录是否有界面在前台 */
	private class ForegroundCallbacks implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			startedActivities++;
			isInForeground = true;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			isInForeground = --startedActivities > 0;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
