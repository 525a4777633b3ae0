/*
 * Answers questions about the active network from ConnectivityManager. Each method reads it
 * afresh, and no active network yields false or -1.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private final ConnectivityManager manager;

	private NetworkUtil(Context context) {
		manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static NetworkUtil getInstacne(Context context) {
		return new NetworkUtil(context);
	}

	public boolean isAvailable() {
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Available and connected can differ: a network may be available but not yet connected.
		return info != null && info.isAvailable();
	}

	public boolean isConnected() {
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型，ConnectivityManager.TYPE_WIFI(1)为WiFi，无网络时-1
	 */
	public int getType() {
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}
}
