/*
 * Carries new-version details from the server to UpdateDialogActivity; being Serializable lets
 * CheckVersionCallback put it into an Intent extra. The int fields size and constraint stay 0 when
 * absent, and the dialog is launched only when msg and download_url are both non-empty.
 */
package com.ixvivel.tcpz.bean;

import java.io.Serializable;

/**
 * 新版本信息 {download_url, apk_name, size, msg, constraint}，constraint为1时强制升级
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String download_url;
	private String apk_name;
	private int size;
	private String msg;
	private int constraint;

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getApk_name() {
		return apk_name;
	}

	public void setApk_name(String apk_name) {
		this.apk_name = apk_name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getConstraint() {
		return constraint;
	}

	public void setConstraint(int constraint) {
		this.constraint = constraint;
	}
}
