/*
 * A DownloadReceiver subclass that adds no members beyond a constructor taking an APPWebActivity.
 */
package com.ixvivel.tcpz.ui;

/**
 * APPWebActivity网页中的下载完成，与网页Tab相同
 */
class UpdateReceiver extends DownloadReceiver {

	UpdateReceiver(APPWebActivity web) {
	}
}
