/*
 * Prompt neutral-button listener, also answering the page with cancel.
 */
package com.ixvivel.tcpz.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;

class JsPromptNeutralCallback extends JsConfirmCancelCallback {

	JsPromptNeutralCallback(WebChromeClient client, JsResult result) {
		super(client, result);
	}
}
