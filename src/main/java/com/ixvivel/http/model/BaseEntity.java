/*
 * Holds one API response as a code, a message and a data field, with data kept as raw JSON text so
 * each caller can parse it into the type it expects.
 */
package com.ixvivel.http.model;

/**
 * 接口返回的统一结构 {code, msg, data}，data保留原始JSON文本
 */
public class BaseEntity {
	private int code;
	private String msg;
	private String data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
