/*
 * Holds one process-wide flag, changed by assigning the static field directly.
 */
package com.ixvivel.tcpz.config;

public class AppConfig {
	/** 收到推送时不提示，仅有声音震动 */
	public static boolean onlySoundAndVibrate = false;
}
