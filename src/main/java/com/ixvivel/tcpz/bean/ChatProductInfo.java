/*
 * A plain holder for a product consultation: product title, page URL, item parameter and goods id,
 * plus the service group's id and name, the service agent's id and name, and a UID. Each value is
 * a String with its own getter and setter and no other logic.
 */
package com.ixvivel.tcpz.bean;

/**
 * 客服咨询的商品及客服信息（网页传来的JSON）
 */
public class ChatProductInfo {
	private String title;
	private String webUrl;
	private String itemparam;
	private String goods_id;
	private String kefuGroupId;
	private String kefuGroupName;
	private String kefuid;
	private String kefuname;
	private String UID;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getItemparam() {
		return itemparam;
	}

	public void setItemparam(String itemparam) {
		this.itemparam = itemparam;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getKefuGroupId() {
		return kefuGroupId;
	}

	public void setKefuGroupId(String kefuGroupId) {
		this.kefuGroupId = kefuGroupId;
	}

	public String getKefuGroupName() {
		return kefuGroupName;
	}

	public void setKefuGroupName(String kefuGroupName) {
		this.kefuGroupName = kefuGroupName;
	}

	public String getKefuid() {
		return kefuid;
	}

	public void setKefuid(String kefuid) {
		this.kefuid = kefuid;
	}

	public String getKefuname() {
		return kefuname;
	}

	public void setKefuname(String kefuname) {
		this.kefuname = kefuname;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String UID) {
		this.UID = UID;
	}
}
