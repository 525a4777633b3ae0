/*
 * Sends a web-page share request through WXApi, using the app id saved in ShareConfig.
 */
package com.ixvivel.libs.share.wechat;

import android.app.Activity;

import com.ixvivel.libs.share.ShareConfig;
import com.tencent.mm.sdk.WXApi;

/**
 * 微信网页分享
 */
public class WechatShare {
	private final WXApi api;

	public WechatShare(Activity activity) {
		// The app id is read once at construction, so later changes to ShareConfig are not seen by
		// this object.
		api = new WXApi(ShareConfig.getInstance(activity).getWXAppid());
	}

	/**
	 * @param scene 0好友会话，1朋友圈
	 */
	public void wechatShare(int scene, String url, String title, String description, String imageUrl) {
		WXApi.ShareReq req = new WXApi.ShareReq();
		// Passed through unchecked; the values the method doc lists are the only ones it
		// describes.
		req.scene = scene;
		req.url = url;
		req.title = title;
		req.description = description;
		req.imageUrl = imageUrl;
		api.sendReq(req);
	}
}
