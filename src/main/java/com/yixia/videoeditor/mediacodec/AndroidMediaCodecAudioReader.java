/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec so that
 * preparePlayback can move the decoder to a time in microseconds. The constructor picks the track
 * and creates the decoder, and preparePlayback skips work when the previous seek already landed
 * exactly on its target. Otherwise decodeAt seeks unless the target is less than one second ahead
 * of the last decoded frame, recreating the decoder after end of stream or flushing it, and
 * decodeFrame feeds samples and drains output until a frame at or past the target appears. Results
 * are 0 for reached, 1 for end of stream or too many empty rounds, and 2 for errors.
 */
package com.yixia.videoeditor.mediacodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class AndroidMediaCodecAudioReader {

	// 用来解析音频
	private MediaExtractor extractor = null;
	private MediaFormat format = null;
	/**
	 * Stays -1 when no audio track exists; no decoder is created then, so preparePlayback returns
	 * 2.
	 */
	private int trackIndex = -1;
	private boolean hasNoInput = true;

	private MediaCodec.BufferInfo bufferInfo = null;
	// 解码器
	private MediaCodec decoder = null;
	private boolean decoderStarted = false;

	private ByteBuffer[] inputBuffers = null;
	private ByteBuffer[] outputBuffers = null;
	
	private int sampleRate;
	private int channelCount;
	
	private Object frameLock = new Object();
	/**
	 * While false, decodeFrame holds each output buffer and waits on frameLock until it turns
	 * true.
	 */
	private boolean frameConsumed = true;
	private boolean seekDone = false;
	
	/**
	 * Long.MIN_VALUE means no frame decoded since creation or the last release.
	 */
	private long lastPresentationTime = Long.MIN_VALUE;
	private long lastSeekTarget = Long.MIN_VALUE;
	
	/**
	 * inputPending marks queued samples that need a flush before a seek or stop; pendingFrames
	 * counts samples queued minus output buffers taken and sets how long output is awaited.
	 */
	private boolean inputPending = false;
	private boolean inputEnded = false;
	private boolean outputEnded = false;
	private int pendingFrames = 0;
	private String sourcePath;
	
	public AndroidMediaCodecAudioReader(int sampleRate, int channelCount, String sourcePath){
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
		this.sourcePath = sourcePath;
		bufferInfo = new MediaCodec.BufferInfo();
		extractor = new MediaExtractor();
		try {
			extractor.setDataSource(sourcePath);
			// The loop ends at the first track whose MIME starts with "audio/", because trackIndex
			// turning non-negative stops the condition.
			for (int i = 0; i < extractor.getTrackCount() && trackIndex < 0; i++) {
				if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
					trackIndex = i;
				}
			}
			if (trackIndex >= 0) {
				extractor.selectTrack(trackIndex);
				format = extractor.getTrackFormat(trackIndex);
				createDecoder(format.getString(MediaFormat.KEY_MIME));
			}
		} catch (Exception e) {
			Log.e("AndroidMediaCodecAudioReader", "mcsrc " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	private int decodeAt(long targetTime){
		// Example: last frame at 2,000,000 µs and target 2,500,000 decodes forward without
		// seeking; a target of 1,900,000 or 3,200,000 seeks first.
		boolean nearPreviousFrame = lastPresentationTime != Long.MIN_VALUE
				&& targetTime > lastPresentationTime
				&& targetTime - lastPresentationTime < 1000000L;
		if (!nearPreviousFrame) {
			try {
				// SEEK_TO_NEXT_SYNC moves to the first sync sample at or after the target.
				extractor.seekTo(targetTime, MediaExtractor.SEEK_TO_NEXT_SYNC);
				// After end of stream the codec cannot continue, so it is released and recreated,
				// which also resets the end flags; otherwise queued input is flushed so old
				// samples are not decoded after the seek.
				if (inputEnded || outputEnded) {
					// Input or output has ended, recreate the decoder
					release();
					if (!createDecoder(format.getString(MediaFormat.KEY_MIME))) {
						return 2;
					}
				} else if (inputPending) {
					decoder.flush();
					inputPending = false;
					pendingFrames = 0;
				}
			} catch (Exception e) {
				Log.e("AndroidMediaCodecAudioReader", "mcsrc " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				e.printStackTrace();
				return 2;
			}
		}
		return decodeFrame(targetTime);
	}
	
	private boolean createDecoder(String mime) {
		try {
			decoder = MediaCodec.createDecoderByType(mime);
			decoder.configure(format, null, null, 0);
			decoder.start();
			decoderStarted = true;
			inputBuffers = decoder.getInputBuffers();
			outputBuffers = decoder.getOutputBuffers();
		} catch (Exception e) {
			Log.e("AndroidMediaCodecAudioReader", "mcsrc " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
			release();
			return false;
		}
		return true;
	}
	
	private int decodeFrame(long targetTime){
		long timeoutUs = 4000L;
		int failureCount = 0;
		MediaCodec audioCodec = decoder;
		try {
			// Example: 8 input buffers give a threshold of 2, 12 give 4.
			int queueThreshold = Math.max(inputBuffers.length / 3, 2);
			while (!outputEnded) {
				// decode audio
				input: if (!inputEnded) {
					// If no input buffer frees within 4 ms, the labeled break skips to draining
					// output.
					int inputIndex = audioCodec.dequeueInputBuffer(4000L);
					if (inputIndex < 0) {
						break input;
					}
					ByteBuffer inputBuffer = inputBuffers[inputIndex];
					int sampleSize = extractor.readSampleData(inputBuffer, 0);
					// A negative size means the extractor has no more samples, so an empty
					// end-of-stream buffer is queued.
					if (sampleSize < 0) {
						audioCodec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputEnded = true;
					} else {
						long presentationTimeUs = extractor.getSampleTime();
						audioCodec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
						inputPending = true;
						pendingFrames += 1;
						extractor.advance();
						hasNoInput = false;
					}
				}

				// Decoder has a batch of frames buffered, block to swallow them.
				if (pendingFrames > queueThreshold || inputEnded) {
					timeoutUs = 4000L;
				} else {
					timeoutUs = 0;
				}
				// Counts rounds since the last output buffer below the target; more than 50 such
				// rounds give up with 1.
				failureCount++;

				int outputIndex = audioCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);
				if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					audioCodec.getOutputFormat();
				} else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outputBuffers = audioCodec.getOutputBuffers();
				} else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				} else if (outputIndex < 0) {
					// Unexpected result from deqAudioBuffer
					Log.e("AndroidMediaCodecAudioReader", "mcsrc Unexpected result from decoder.dequeueOutputBuffer: " + outputIndex); //$NON-NLS-1$ //$NON-NLS-2$
					return 2;
				} else { // decoder.dequeueOutputBuffer() >= 0
					// The end-of-stream flag ends the outer loop after this buffer is handled.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputEnded = true;
					}

					if (!frameConsumed) {
						synchronized (frameLock) {
							while (!frameConsumed) {
								try {
									Log.d("AndroidMediaCodecAudioReader", "mcsrc decode thread wait"); //$NON-NLS-1$ //$NON-NLS-2$
									// 30秒超时
									frameLock.wait(30000);
									if (!frameConsumed) {
										Log.e("AndroidMediaCodecAudioReader", "mcsrc Frame wait timed out!"); //$NON-NLS-1$ //$NON-NLS-2$
									}
								} catch (InterruptedException e) {
									Log.e("AndroidMediaCodecAudioReader", "mcsrc " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
									e.printStackTrace();
									return 2;
								}
							}
						}
					}
					// Stored before the target check so decodeAt's nearness test and
					// preparePlayback's skip test see the latest frame.
					lastPresentationTime = bufferInfo.presentationTimeUs;
					pendingFrames--;
					Log.d("AndroidMediaCodecAudioReader", "mcsrc audio buffer capacity: "+outputBuffers[outputIndex].capacity()+"\naudio buffer size:"+bufferInfo.size); //$NON-NLS-1$ //$NON-NLS-2$
					audioCodec.releaseOutputBuffer(outputIndex, false);
					// Returns 0 at the first frame whose timestamp is at or past the target.
					if (lastPresentationTime >= targetTime) {
						return 0;
					}
					failureCount = 0;
				}

				if (failureCount > 50) {
					Log.e("AndroidMediaCodecAudioReader", "mcsrc We have tried two many times and can't decode a frame!"); //$NON-NLS-1$ //$NON-NLS-2$
					return 1;
				}
			}
		} catch (Exception e) {
			Log.e("AndroidMediaCodecAudioReader", "mcsrc " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
			// The decoder is released here, so isDecoderReady is false and later preparePlayback
			// calls return 2.
			release();
			return 2;
		}
		// The loop exits only at end of output, so reaching the end before the target returns 1.
		return 1;
	}
	
	private boolean isDecoderReady(){
		return  decoder!=null;
	}
	
	private native void notifyAudioSamples(final int audioSource, final int bufferIndex,
		final int len, final int presentationTimeUs);
	
	/**
	 * Flushes queued input before stopping, then frees the codec and resets the time markers and
	 * end flags so the next decode starts fresh; the extractor is kept.
	 */
	void release() {
		if (decoder != null) {
			if (decoderStarted) {
				try {
					if (inputPending) {
						decoder.flush();
						inputPending = false;
					}
					decoder.stop();
				} catch (Exception e) {
					Log.e("AndroidMediaCodecAudioReader", "mcsrc " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					e.printStackTrace();
				}
				decoderStarted = false;
				inputBuffers = null;
			}
			decoder.release();
			decoder = null;
		}
		lastPresentationTime = Long.MIN_VALUE;
		lastSeekTarget = Long.MIN_VALUE;
		inputEnded = false;
		outputEnded = false;
		pendingFrames = 0;
	}
	/**
	 * Negative times clamp to 0. Example: after a seek to 500,000 whose first frame is 523,000,
	 * the targets differ, so repeating 500,000 seeks and decodes again; only a frame exactly at
	 * 500,000 makes a repeat call return 0 without decoding.
	 */
	public int preparePlayback(long audioTime){
		if(!isDecoderReady()){
			return 2;
		}
		long targetTime = Math.max(audioTime, 0);
		if (targetTime != lastSeekTarget || lastSeekTarget != lastPresentationTime) {
			int err = decodeAt(targetTime);
			if(err != 0){
				return err;
			}
			// The seek target is recorded only after a successful decode, so a failed call is
			// retried in full next time.
			lastSeekTarget = targetTime;
		}
		seekDone = true;
		return 0;
	}
}
