/*
 * Describes an ad shown before a video: its id, showType, showDuration, image URL, video URL and
 * link URL. All six are Strings, so showDuration has to be parsed before it can be used as a
 * number of seconds.
 */
package com.ixvivel.tcpz.bean.ad;

/**
 * 视频前的广告，showType为img或video，showDuration为秒数
 */
public class ContentAdInfo {
	private String id;
	private String showType;
	private String showDuration;
	private String imgUrl;
	private String videoUrl;
	private String linkUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getShowDuration() {
		return showDuration;
	}

	public void setShowDuration(String showDuration) {
		this.showDuration = showDuration;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
