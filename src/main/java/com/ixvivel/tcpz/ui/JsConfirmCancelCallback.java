/*
 * Answers the page's pending JsResult with cancel, whether the dialog is cancelled or a button
 * wired to this listener is clicked.
 */
package com.ixvivel.tcpz.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

/**
 * 网页confirm/prompt对话框的取消
 */
class JsConfirmCancelCallback implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	private final JsResult result;

	JsConfirmCancelCallback(WebChromeClient client, JsResult result) {
		this.result = result;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or an outside touch closes the dialog. Answering cancel here keeps the page's
		// script from waiting on a result that never comes.
		result.cancel();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
