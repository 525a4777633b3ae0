/*
 * Stores and reads the WeChat app id in the default shared preferences through PrefsStore.
 */
package com.ixvivel.libs.share;

import android.content.Context;

import com.ixvivel.libs.utils.PrefsStore;

/**
 * 分享配置：微信appid
 */
public class ShareConfig {
	private static final String KEY_WX_APPID = "share_wx_appid";
	private final PrefsStore prefs;

	private ShareConfig(Context context) {
		prefs = PrefsStore.make(context);
	}

	public static ShareConfig getInstance(Context context) {
		// Not a singleton: every call builds a new object, but all of them share the same
		// preference store.
		return new ShareConfig(context);
	}

	public void setWXAppid(String appid) {
		prefs.setStringData(KEY_WX_APPID, appid);
	}

	public String getWXAppid() {
		// Null until setWXAppid has run.
		return prefs.getStringData(KEY_WX_APPID, null);
	}
}
