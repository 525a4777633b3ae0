/*
 * Holds the common settings that CommonSettingCallback parses from the server's data field: four
 * Strings (share_video, domain_cookie, cookie_info, appid) and the boolean video_share_need_login,
 * which stays false when the input leaves it out.
 */
package com.ixvivel.tcpz.bean;

/**
 * 公共配置 {share_video, domain_cookie, cookie_info, appid, video_share_need_login}
 */
public class CommonSettings {
	private String share_video;
	private String domain_cookie;
	private String cookie_info;
	private String appid;
	private boolean video_share_need_login;

	public String getShare_video() {
		return share_video;
	}

	public void setShare_video(String share_video) {
		this.share_video = share_video;
	}

	public String getDomain_cookie() {
		return domain_cookie;
	}

	public void setDomain_cookie(String domain_cookie) {
		this.domain_cookie = domain_cookie;
	}

	public String getCookie_info() {
		return cookie_info;
	}

	public void setCookie_info(String cookie_info) {
		this.cookie_info = cookie_info;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public boolean isVideo_share_need_login() {
		return video_share_need_login;
	}

	public void setVideo_share_need_login(boolean video_share_need_login) {
		this.video_share_need_login = video_share_need_login;
	}
}
