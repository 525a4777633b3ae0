/*
 * Wraps one search keyword; the no-argument constructor leaves it null for filling through the
 * setter.
 */
package com.ixvivel.tcpz.model.discovery;

/**
 * 搜索记录或热词
 */
public class SearchTip {
	private String searchTip;

	public SearchTip() {
	}

	public SearchTip(String searchTip) {
		this.searchTip = searchTip;
	}

	public String getSearchTip() {
		return searchTip;
	}

	public void setSearchTip(String searchTip) {
		this.searchTip = searchTip;
	}
}
