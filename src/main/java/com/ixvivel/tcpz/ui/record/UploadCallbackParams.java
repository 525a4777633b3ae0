/*
 * Holds the OSS upload callback settings as a string map, copying the callback URL and body from
 * the upload token.
 */
package com.ixvivel.tcpz.ui.record;

import com.ixvivel.tcpz.model.upload.UploadTokenInfo;

import java.util.HashMap;

/**
 * 上传完成后OSS回调服务器的地址和内容
 */
class UploadCallbackParams extends HashMap<String, String> {

	UploadCallbackParams(UploadVideoActivity activity, UploadTokenInfo token) {
		put("callbackUrl", token.getCallbackUrl());
		put("callbackBody", token.getCallbackBody());
	}
}
