/*
 * Holds a video's share details as six Strings: link, title, detail, img, content_type and
 * callback_type. All start null and are read and written only through the getters and setters.
 */
package com.ixvivel.tcpz.bean;

/**
 * 视频的分享信息
 */
public class VideoInfo {
	private String link;
	private String title;
	private String detail;
	private String img;
	private String content_type;
	private String callback_type;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getCallback_type() {
		return callback_type;
	}

	public void setCallback_type(String callback_type) {
		this.callback_type = callback_type;
	}
}
