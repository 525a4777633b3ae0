/*
 * Adds nothing to JsAlertCallback beyond a constructor that passes the client and the result
 * through.
 */
package com.ixvivel.tcpz.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;

class JsConfirmOkCallback extends JsAlertCallback {

	JsConfirmOkCallback(WebChromeClient client, JsResult result) {
		super(client, result);
	}
}
