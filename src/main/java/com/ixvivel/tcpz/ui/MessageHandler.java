/*
 * JavaScript message handler for the web tab, reusing JsMessageHandler unchanged.
 */
package com.ixvivel.tcpz.ui;

/**
 * 网页Tab的window.jkyjs调用，与APPWebActivity相同
 */
class MessageHandler extends JsMessageHandler {

	MessageHandler(WebFragment fragment) {
		super(fragment);
	}
}
