/*
 * Builds the endpoint addresses the app calls: each getter appends a fixed path to one of two base
 * addresses, covering video lists, channels, hot words, search, the next video, ads, sharing and
 * uploads, plus the main tab pages. Every call returns the same values.
 */
package com.ixvivel.tcpz.cache;

/**
 * 接口和页面地址
 */
public class DataCache {
	private static final String API = "http://api.backend.example/v1/";
	private static final String PORTAL = "http://www.portal.example/";

	public String getIndexVideoUrl() {
		return API + "video/list";
	}

	public String getVideoChannels() {
		return API + "video/channels";
	}

	public String getVideoSearchHotWord() {
		return API + "video/hotword";
	}

	public String getVideoSearch() {
		return API + "video/search";
	}

	public String getNextVideoDetailUrl() {
		return API + "video/next";
	}

	public String getAdInfo() {
		return API + "ad/info";
	}

	public String getAdRead() {
		return API + "ad/read";
	}

	public String getIndexArticleShareInfoUrl() {
		return API + "share/info";
	}

	public String getIndexArticleShareCallBackUrl() {
		return API + "share/callback";
	}

	public String getUploadVideoTag() {
		return API + "upload/tags";
	}

	public String getUploadSTSToken() {
		return API + "upload/token";
	}

	public String getSubmitVideo() {
		return API + "upload/submit";
	}

	/** 主页各tab的网页：首页、消息、我的 */
	public String[] getMainTabLinks() {
		// A fresh array on each call; MainActivity indexes it by tab position, so its order must
		// match the tab row.
		return new String[] { PORTAL + "index.html", PORTAL + "message.html", PORTAL + "mine.html" };
	}
}
