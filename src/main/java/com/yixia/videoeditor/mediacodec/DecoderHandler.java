/*
 * Runs decode requests on the looper it is given, one per message type: next frame, seek, or
 * release and exit.
 */
package com.yixia.videoeditor.mediacodec;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在解码线程上处理native引擎经sendMessage(type, value)发来的消息。
 */
class DecoderHandler extends Handler {

	/** 解码下一帧，成功后通知native */
	static final int MSG_NEXT_FRAME = 0;
	/** 定位到value毫秒处的帧，成功后通知native */
	static final int MSG_SEEK = 1;
	/** 释放解码器和数据源，结束解码线程 */
	static final int MSG_RELEASE = 2;

	private final AndroidMediaCodecVideoReader reader;

	DecoderHandler(AndroidMediaCodecVideoReader reader, Looper looper) {
		super(looper);
		this.reader = reader;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_NEXT_FRAME:
			case MSG_SEEK:
				// Frame and seek messages are dropped while decoding is disabled.
				if (reader.decodingEnabled) {
					// arg1 holds milliseconds; the long multiply avoids int overflow past
					// 2,147,483 ms, e.g. 1500 becomes 1500000.
					int ret = msg.what == MSG_SEEK ? reader.seekFrame(msg.arg1 * 1000L) : reader.getNextFrame();
					if (ret == 0) {
						// 画面尺寸已由notifyVideoInfo告知
						reader.notifyVideoFrame(reader.readerId, reader.sessionId, reader.lastRenderedPts, 0, 0);
					}
				}
				break;
			// Frees the decoder, then the extractor, before exit().
			case MSG_RELEASE:
				reader.releaseDecoder();
				reader.releaseExtractor();
				reader.exit();
				break;
		}
	}
}
