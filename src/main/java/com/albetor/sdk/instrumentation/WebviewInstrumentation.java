/*
 * Passes the URL straight to WebView.loadUrl and does nothing else.
 */
package com.albetor.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {

	public static void loadUrl(WebView view, String url) {
		view.loadUrl(url);
	}
}
