/*
 * Pairs a URL with its params. HttpHelper hands one to onBefore so the callback can see what is
 * about to be sent.
 */
package com.ixvivel.http.request;

import com.ixvivel.http.params.RequestParams;

/**
 * 发出的请求：地址和参数
 */
public class BaseRequest {
	public final String url;
	public final RequestParams params;

	public BaseRequest(String url, RequestParams params) {
		this.url = url;
		this.params = params;
	}
}
