/*
 * Handler bound to the main looper, with no message handling of its own.
 */
package com.ixvivel.tcpz.ui;

import android.os.Handler;
import android.os.Looper;

class ActionHandler extends Handler {

	ActionHandler(WebFragment fragment) {
		super(Looper.getMainLooper());
	}
}
