/*
 * Prompt cancel listener, identical to JsConfirmCancelCallback: the page gets cancel.
 */
package com.ixvivel.tcpz.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;

class JsPromptCancelCallback extends JsConfirmCancelCallback {

	JsPromptCancelCallback(WebChromeClient client, JsResult result) {
		super(client, result);
	}
}
