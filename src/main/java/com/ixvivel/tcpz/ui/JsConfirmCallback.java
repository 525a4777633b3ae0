/*
 * Confirm-button listener that behaves exactly like JsAlertCallback.
 */
package com.ixvivel.tcpz.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;

class JsConfirmCallback extends JsAlertCallback {

	JsConfirmCallback(WebChromeClient client, JsResult result) {
		super(client, result);
	}
}
