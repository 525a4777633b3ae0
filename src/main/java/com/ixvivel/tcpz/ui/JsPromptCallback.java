/*
 * Confirms a page prompt with the text typed into the dialog's EditText, so the page's prompt call
 * returns that string.
 */
package com.ixvivel.tcpz.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;

/**
 * 网页prompt对话框的确定：回传输入的文字
 */
class JsPromptCallback implements DialogInterface.OnClickListener {

	private final JsPromptResult result;
	private final EditText editText;

	JsPromptCallback(WebChromeClient client, JsPromptResult result, EditText editText) {
		this.result = result;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is read at click time. An empty box returns an empty string, not null, and so
		// differs from cancelling.
		result.confirm(editText.getText().toString());
	}
}
