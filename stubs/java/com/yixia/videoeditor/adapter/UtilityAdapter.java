package com.yixia.videoeditor.adapter;

// Stands in for the VCamera SDK's JNI bridge: its native filter parser, here only whether it is set up.
public class UtilityAdapter {

	static boolean filterParserReady;

	public static void initFilterParser() {
		filterParserReady = true;
	}

	public static void freeFilterParser() {
		filterParserReady = false;
	}
}
