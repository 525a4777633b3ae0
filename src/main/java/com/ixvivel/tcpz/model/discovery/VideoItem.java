/*
 * Adds a channel id and a tag to the video content fields; VideoAdapter falls back to cid when it
 * has no channel of its own.
 */
package com.ixvivel.tcpz.model.discovery;

import com.ixvivel.tcpz.bean.content.ContentInfo;

/**
 * 视频列表项，video_duration为秒数
 */
public class VideoItem extends ContentInfo {
	private String cid;
	private String tag;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
