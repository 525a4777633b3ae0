/*
 * One push message as five Strings: serverid, uid, title, type and link. MessageDao.insert copies
 * each into the matching column of the message table, and nulls are stored as SQL NULL.
 */
package com.ixvivel.tcpz.entity;

/**
 * 推送消息 {title, type, link}，serverid和uid在收到时设置
 */
public class MessageEntity {
	private String serverid;
	private String uid;
	private String title;
	private String type;
	private String link;

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
