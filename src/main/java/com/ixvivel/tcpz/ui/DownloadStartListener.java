/*
 * Download listener for the web tab, passing the fragment's host activity up.
 */
package com.ixvivel.tcpz.ui;

/**
 * 网页Tab中的下载，与APPWebActivity相同
 */
class DownloadStartListener extends DownloadListener {

	DownloadStartListener(WebFragment fragment) {
		// getActivity is null while the fragment is detached, so this must be built after attach.
		super(fragment.getActivity());
	}
}
