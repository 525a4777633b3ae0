/*
 * Button click listener that confirms the page's pending JsResult, which lets the page's blocked
 * alert or confirm call return.
 */
package com.ixvivel.tcpz.ui;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

/**
 * 网页alert/confirm对话框的确定按钮
 */
class JsAlertCallback implements View.OnClickListener {

	private final JsResult result;

	JsAlertCallback(WebChromeClient client, JsResult result) {
		this.result = result;
	}

	@Override
	public void onClick(View v) {
		// A result should be answered once. Confirming here gives the page's confirm call true.
		result.confirm();
	}
}
