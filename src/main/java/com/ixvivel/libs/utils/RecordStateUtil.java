/*
 * Probes the microphone by starting a 44.1 kHz mono 16-bit recording and reading one buffer. The
 * result is 1 only if recording starts and at least one sample is read; every other outcome gives
 * -1.
 */
package com.ixvivel.libs.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class RecordStateUtil {
	public static final int STATE_OK = 1;
	public static final int STATE_NO_PERMISSION = -1;

	/**
	 * 试录一段声音判断麦克风是否可用：可用返回1
	 */
	public static int getRecordState() {
		AudioRecord record = null;
		try {
			// getMinBufferSize returns bytes, or a negative error code; a negative size makes the
			// constructor throw, which the catch turns into -1.
			int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			record.startRecording();
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				return STATE_NO_PERMISSION;
			}
			// The size is in bytes and each sample takes 2 bytes, so 3584 bytes gives 1792 shorts.
			short[] buffer = new short[size / 2];
			// read returns a negative error code or 0 when nothing arrives, and both count as
			// unavailable.
			return record.read(buffer, 0, buffer.length) > 0 ? STATE_OK : STATE_NO_PERMISSION;
		} catch (Exception e) {
			return STATE_NO_PERMISSION;
		} finally {
			if (record != null) {
				// Releasing in finally frees the microphone on every path, including the early
				// return.
				record.release();
			}
		}
	}
}
