// Stand-in for the WeChat open SDK (sign-in and share): keeps the last request handed to it and answers nothing.
package com.tencent.mm.sdk;

public class WXApi {
	public static Req lastReq;
	private final String appId;

	public WXApi(String appId) {
		this.appId = appId;
	}

	public void sendReq(Req req) {
		req.appId = appId;
		lastReq = req;
	}

	public static class Req {
		public String appId;
	}

	public static class LoginReq extends Req {
		public String scope;
	}

	public static class ShareReq extends Req {
		public int scene;
		public String url, title, description, imageUrl;
	}
}
