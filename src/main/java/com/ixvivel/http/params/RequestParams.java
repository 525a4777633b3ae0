/*
 * Holds text and file parameters in insertion order. HttpHelper turns them into a form or
 * multipart body and signs the text part.
 */
package com.ixvivel.http.params;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 请求参数：文本参数和文件参数
 */
public class RequestParams {
	/**
	 * Public and mutable; writing to the maps directly bypasses the null check in put.
	 */
	public final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	public final LinkedHashMap<String, FileWrapper> fileParams = new LinkedHashMap<String, FileWrapper>();

	/**
	 * Immutable description of one file part, created through put.
	 */
	public static class FileWrapper {
		public final File file;
		public final String fileName;
		public final MediaType contentType;

		FileWrapper(File file, String fileName, MediaType contentType) {
			this.file = file;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}

	/** 值为null的参数不提交 */
	public void put(String key, String value) {
		if (value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * A repeated key replaces the earlier file. Text and file maps are separate, so one key can
	 * appear in both.
	 */
	public void put(String key, File file, String fileName, MediaType contentType) {
		fileParams.put(key, new FileWrapper(file, fileName, contentType));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			// The length test puts & only between entries, so an empty params object gives "".
			sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		}
		for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append("=file:").append(entry.getValue().fileName);
		}
		return sb.toString();
	}
}
