/*
 * Network receiver for the web tab, with all behaviour taken from NetworkReceiver.
 */
package com.ixvivel.tcpz.ui;

/**
 * 网页Tab的网络变化，与APPWebActivity相同
 */
class CommonReceiver extends NetworkReceiver {

	CommonReceiver(WebFragment fragment) {
		super(fragment);
	}
}
