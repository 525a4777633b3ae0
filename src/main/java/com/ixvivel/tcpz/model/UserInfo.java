/*
 * Logged-in user data: a top-level uid plus two nested objects, Xn and Cookies, each carrying its
 * own uid. The nested classes are static, so they can be created without a UserInfo instance, and
 * any field left out of the input stays null.
 */
package com.ixvivel.tcpz.model;

/**
 * 登录用户 {uid, xn:{uid}, cookies:{uid, openid, wechat_id}}
 */
public class UserInfo {
	private String uid;
	private Xn xn;
	private Cookies cookies;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Xn getXn() {
		return xn;
	}

	public void setXn(Xn xn) {
		this.xn = xn;
	}

	public Cookies getCookies() {
		return cookies;
	}

	public void setCookies(Cookies cookies) {
		this.cookies = cookies;
	}

	public static class Xn {
		private String uid;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
	}

	/** 写入网页cookie的用户信息 */
	public static class Cookies {
		private String uid;
		private String openid;
		private String wechat_id;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getOpenid() {
			return openid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public String getWechat_id() {
			return wechat_id;
		}

		public void setWechat_id(String wechat_id) {
			this.wechat_id = wechat_id;
		}
	}
}
