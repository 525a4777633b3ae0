/*
 * Sends a WeChat login request with scope snsapi_userinfo through WXApi, built from the app id
 * saved in ShareConfig.
 */
package com.ixvivel.libs.share.wechat;

import android.app.Activity;

import com.ixvivel.libs.share.ShareConfig;
import com.tencent.mm.sdk.WXApi;

/**
 * 微信登录：向微信发授权请求，结果由微信回调
 */
public class WechatHelper {
	private final WXApi api;

	public WechatHelper(Activity activity) {
		// The app id is read once here, so setWXAppid must already have run or WXApi gets null.
		api = new WXApi(ShareConfig.getInstance(activity).getWXAppid());
	}

	public void wxLogin() {
		WXApi.LoginReq req = new WXApi.LoginReq();
		req.scope = "snsapi_userinfo";
		api.sendReq(req);
	}
}
