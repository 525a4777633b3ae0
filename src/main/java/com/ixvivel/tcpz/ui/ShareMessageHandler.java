/*
 * Handler bound to the main looper, with no message handling of its own.
 */
package com.ixvivel.tcpz.ui;

import android.os.Handler;
import android.os.Looper;

class ShareMessageHandler extends Handler {

	ShareMessageHandler(APPWebActivity web) {
		super(Looper.getMainLooper());
	}
}
