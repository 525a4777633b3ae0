/*
 * On a share-success broadcast, reports the share to the server for an APPWebActivity whose page
 * asked for a callback.
 */
package com.ixvivel.tcpz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.tcpz.share.ShareManager;

/**
 * 分享成功：网页的分享带有回调类型时，通知服务器(请求2)
 */
class ShareSuccessReceiver extends BroadcastReceiver {

	private APPWebActivity web;

	ShareSuccessReceiver(APPWebActivity web) {
		this.web = web;
	}

	ShareSuccessReceiver(WebFragment fragment) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the activity constructor sets web. A fragment-built receiver, or a page with no
		// callbackType, sends nothing.
		if (web != null && !TextUtils.isEmpty(web.callbackType)) {
			RequestParams params = new RequestParams();
			if (!TextUtils.isEmpty(web.contentType)) {
				// content_type is added only when set, and uid only when logged in, so either key
				// can be absent.
				params.put("content_type", web.contentType);
			}
			if (web.app.isLoggedIn) {
				params.put("uid", web.app.userInfo.getUid());
			}
			// Channel code of the last tap on the shared ShareManager, for example "3" for QQ
			// friends.
			params.put("type", ShareManager.getInstance().getClickShareType());
			// Signing runs after all params are put, so it sees the full set.
			params = HttpHelper.customSignRequestParamsTCPZ(params);
			// Task id 2 lets the activity tell this reply apart in its own callback.
			HttpHelper.postCustomFixedParams(web.app.dataCache.getIndexArticleShareCallBackUrl(), params, 2, web);
		}
	}
}
