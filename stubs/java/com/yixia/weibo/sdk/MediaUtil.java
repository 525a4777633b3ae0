package com.yixia.weibo.sdk;

import android.media.MediaMetadataRetriever;

// Stands in for the VCamera SDK's media helper: the duration of a video file, read from its metadata.
public class MediaUtil {

	/** 视频时长(毫秒)，读取失败时返回defaultValue */
	public static int getVideoDuration(String path, int defaultValue) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			return Integer.parseInt(duration);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
