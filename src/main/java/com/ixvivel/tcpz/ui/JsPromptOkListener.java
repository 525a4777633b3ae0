/*
 * Prompt OK listener, identical to JsPromptCallback: the page receives the typed text.
 */
package com.ixvivel.tcpz.ui;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;

class JsPromptOkListener extends JsPromptCallback {

	JsPromptOkListener(WebChromeClient client, JsPromptResult result, EditText editText) {
		super(client, result, editText);
	}
}
