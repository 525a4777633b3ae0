package com.yixia.weibo.sdk.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Stands in for the VCamera SDK's media object: the parts of one recording and where its output goes.
public class MediaObject {

	public final String key;
	public final String outputDirectory;
	public final List<MediaPart> parts = new ArrayList<MediaPart>();

	public MediaObject(String key, String outputDirectory) {
		this.key = key;
		this.outputDirectory = outputDirectory;
	}

	/** 总时长(毫秒) */
	public int getDuration() {
		int duration = 0;
		for (MediaPart part : parts) {
			duration += part.getDuration();
		}
		return duration;
	}

	public MediaPart getCurrentPart() {
		return parts.isEmpty() ? null : parts.get(parts.size() - 1);
	}

	public String getOutputTempVideoPath() {
		return new File(outputDirectory, key + ".mp4").getPath();
	}
}
