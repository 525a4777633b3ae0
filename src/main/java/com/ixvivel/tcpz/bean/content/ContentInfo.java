/*
 * Holds a video's content record: id, title, video URL, cover URL, web page URL and the int
 * duration in seconds. VideoAdapter formats video_duration as mm:ss and passes these fields to the
 * detail screen through the VideoItem subclass.
 */
package com.ixvivel.tcpz.bean.content;

/**
 * 视频内容(下一个视频)，video_duration为秒数
 */
public class ContentInfo {
	private String id;
	private String title;
	private String video_url;
	private String video_cover;
	private String web_url;
	private int video_duration;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_cover() {
		return video_cover;
	}

	public void setVideo_cover(String video_cover) {
		this.video_cover = video_cover;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public int getVideo_duration() {
		return video_duration;
	}

	public void setVideo_duration(int video_duration) {
		this.video_duration = video_duration;
	}
}
