/*
 * Decodes the first video track of a file with MediaCodec onto a SurfaceTexture, one frame per
 * request, and reports results to native code. openFile starts this thread. Its run opens the
 * extractor, builds the texture holder and decoder, reports the texture id and size through
 * notifyVideoInfo, then loops on a Looper that serves DecoderHandler messages. preparePlayback,
 * seekFrame and getNextFrame all end in decodeFrame, which feeds extractor samples in and drains
 * output until one frame is rendered. They share lastPts, lastRenderedPts, frameReady and the
 * input/output end flags, which releaseDecoder resets.
 */
package com.yixia.videoeditor.mediacodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AndroidMediaCodecVideoReader extends Thread
{
	private static final int API_16_MAX_INPUT_SIZE = 0;
	/**
	 * Wait, in microseconds (4 ms), used for input dequeues and for output dequeues once enough
	 * samples are pending.
	 */
	private static final int DECODE_TIMEOUT_US = 4000;
	/**
	 * Passes through decodeFrame's loop with no real output buffer before it gives up and reports
	 * OP_EOS.
	 */
	private static final int MAX_DECODE_TRY_COUNT = 50;
	/**
	 * Result codes returned by the public frame calls.
	 */
	private static final int OP_OK = 0;
	private static final int OP_ERROR = 2;
	private static final int OP_EOS = 1;
	/**
	 * Tolerance of 100000 us (0.1 s) shared by the seek shortcut, the forward-decode shortcut and
	 * the render threshold.
	 */
	private static final long MAX_PTS_OFFSET = 100000;
	private static final String TAG = "AndroidMediaCodecVideoReader";

	private MediaExtractor extractor = null;
	private MediaFormat trackFormat = null;
	private int videoTrackIndex = -1;
	private long durationUs = 0;
	private boolean seekPending = true;

	private SurfaceTextureHolder textureHolder = null;
	private MediaCodec.BufferInfo bufferInfo = null;
	private MediaCodec decoder = null;
	private boolean decoderStarted = false;
	private ByteBuffer[] inputBuffers = null;	
	/**
	 * Guards decodingEnabled; continueDecoding calls notifyAll on it to wake any thread waiting
	 * here.
	 */
	private Object lock = new Object();
	
    private String sourcePath;  
	private int videoWidth;  
	private int videoHeight;  
	private String mimeType;

	boolean decodingEnabled = true;
	/**
	 * Presentation time of the latest output buffer, whether rendered or dropped; Long.MIN_VALUE
	 * means none since the last reset.
	 */
	private long lastPts = Long.MIN_VALUE;
	/**
	 * Presentation time of the last frame that actually reached the texture.
	 */
	long lastRenderedPts = Long.MIN_VALUE;

	/**
	 * Set by preparePlayback so the next getNextFrame returns the frame already on the texture
	 * instead of decoding another.
	 */
	private boolean frameReady = false;
	/**
	 * True once a sample has been queued since the last flush; flush is only called when this is
	 * set.
	 */
	private boolean hasQueuedInput = false;
	private boolean inputEnded = false;
	private boolean outputEnded = false;

	/**
	 * Samples queued minus output buffers received; decodeFrame uses it to decide whether to block
	 * on output.
	 */
	private int pendingInputFrames = 0;
	private int idleCount = 0;
	private boolean playbackStarted = true;
	private DecoderHandler handler;
	private Looper looper;
	/**
	 * Volatile so the spin loop in openFile sees the write made by run on the other thread.
	 */
	private volatile boolean threadStarted = false;
	int readerId;
	int sessionId;

	
	private native static void prePareDecode();
    private native void notifyVideoInfo(int readerId, int sessionId, int textureId, int width, int height);
    final native void notifyVideoFrame(int readerId, int sessionId, long pts, int width, int height);
    	
    /**
     * Only allocates the buffer info and extractor; the file is opened later on this thread by
     * run.
     */
    public AndroidMediaCodecVideoReader(int readerId, int sessionId)
	{
		this.readerId = readerId;
		this.sessionId = sessionId;
		bufferInfo = new MediaCodec.BufferInfo();
		extractor = new MediaExtractor();
	}
    
    /**  
     * get Texture matrix
     *
     * @param mtx float[16] Specify the transform matrix to retrieve.
     **/	
    public void GetTransformMatrixOfSurfaceTexture(float[] mtx)
    {
    	// Before run has built the texture holder, mtx is left untouched.
    	if (textureHolder != null)
    		textureHolder.GetTransformMatrixOfSurfaceTexture(mtx);
    }

	void releaseExtractor()
	{
		if (extractor != null) {
			extractor.release();
			extractor = null;
			videoTrackIndex = -1;
			trackFormat = null;
			durationUs = Long.MIN_VALUE;
			seekPending = true;
		}
	}

	void releaseDecoder()
	{
		// Flushes only if input was queued, then stops. Exceptions are logged so release still
		// happens. The pts and end-of-stream state is reset even when there was no decoder.
		if (decoder != null) {
			if (decoderStarted) {
				try {
					if (hasQueuedInput) {
						decoder.flush();
						hasQueuedInput = false;
					}
					decoder.stop();
				} catch (Exception e) {
					Log.e(TAG, "mcsrc " + e.getMessage());
	        		e.printStackTrace();
				}
				decoderStarted = false;
				inputBuffers = null;
			}

			decoder.release();
			decoder = null;
		}
		lastPts = Long.MIN_VALUE;
		lastRenderedPts = Long.MIN_VALUE;
		frameReady = false;
		inputEnded = false;
		outputEnded = false;
		pendingInputFrames = 0;
	}
	public void continueDecoding()
	{
		Log.e(TAG, "mcsrc ToDecode thread id:" + String.valueOf(Thread.currentThread().getId()));
		synchronized (lock) {
			decodingEnabled = true;
			lock.notifyAll();
		}
	}

	public void exit()
	{
    	// Quitting the looper makes Looper.loop in run return, which ends the thread.
    	if (looper != null)
    	{
    		looper.quit();
    		looper = null;
    	}
	}

	public int getNextFrame()
	{
		if (!hasDecoder()) {
			return OP_EOS;
		}
		// Without a prepared frame, decode with no target so the first output buffer is rendered.
		if (!frameReady) {
			int ret = decodeFrame(Long.MIN_VALUE);
			if (ret != OP_OK) {
				return ret;
			}
		} else {
			frameReady = false;
		}
		return OP_OK;
	}
	
	/**
	 * Thread.start may run only once, so each instance opens one file. The method returns true
	 * either way; a failed open shows up later as OP_ERROR or OP_EOS from the frame calls, because
	 * no decoder exists.
	 */
	public boolean openFile(String path)
	{

        sourcePath = path;  
        start();

        // Busy-waits until run has created the handler, so sendMessage can be used as soon as this
        // returns.
        while(true)
        {
        	if (threadStarted == true)
        		break;
        }   
		Log.e(TAG, "mcsrc thread start");

	    return true;
	}
	public void pauseDecoing()
	{
		Log.e(TAG, "mcsrc pauseDecoing");
		synchronized (lock) {
			decodingEnabled = false;
			Log.d(TAG, "mcsrc pauseDecoing");
		}
	}
	public int preparePlayback(long startPosUs)
	{
		Log.e(TAG, "mcsrc preparePlayback at:" + startPosUs);
		if (!hasDecoder()) {
			return OP_ERROR;
		}
		startPosUs = Math.max(startPosUs, 0);
		// If the target equals the last rendered frame and nothing was decoded after it, the
		// texture already shows it. For example, lastRenderedPts = lastPts = 2000000 with
		// startPosUs 2000000 decodes nothing.
		if (startPosUs == lastRenderedPts && lastRenderedPts == lastPts) {
			frameReady = true;
		} else {
			int ret = seekDecode(startPosUs);
			if (ret != OP_OK) {
				return ret;
			}
			frameReady = true;
		}
		return OP_OK;
	}
	
	public int seekFrame(long posUs)
	{
		if (!hasDecoder()) {
			return OP_ERROR;
		}
		posUs = Math.max(posUs, 0);
		if (posUs >= durationUs) {
			return OP_EOS;
		}
		// A target within 0.1 s of the shown frame needs no decoding. For example, last rendered
		// 1000000 and posUs 1080000 differ by 80000, so OP_OK is returned.
		if (lastRenderedPts != Long.MIN_VALUE && Math.abs(posUs - lastRenderedPts) <= MAX_PTS_OFFSET) {
			return OP_OK;
		}
		return seekDecode(posUs);
	}

	public void sendMessage(int type, int value)
	{
		Log.d(TAG, "mcsrc sendMessage");
		Message msg = new Message();
		msg.what = type;
		msg.arg1 = value;
		handler.sendMessage(msg);
	}

	public void startPlayback()
	{
		playbackStarted = true;
	}
	private int seekDecode(long posUs)
	{
		// A target a little ahead of the last output can be reached by decoding forward without
		// seeking. For example, lastPts 500000 and posUs 550000 is nearby.
		boolean nearby = lastPts != Long.MIN_VALUE && posUs > lastPts && posUs - lastPts < MAX_PTS_OFFSET;
		if (!nearby) {
			try {
				// Lands on a sync sample at or before posUs; decodeFrame then drops the earlier
				// frames that are outside the tolerance.
				extractor.seekTo(posUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				Log.d(TAG, "mcsrc Seek to :" + posUs);
				// Once end of stream was queued or seen, the codec is rebuilt instead of flushed.
				// Otherwise a flush discards samples queued from before the seek.
				if (inputEnded || outputEnded) {
					releaseDecoder();
					
					if (!createDecoder(trackFormat.getString(MediaFormat.KEY_MIME))) {
						return OP_ERROR;
					}
					Log.d(TAG, "mcsrc Decoder has been recreated.");
				} else if (hasQueuedInput) {
					decoder.flush();
					hasQueuedInput = false;
					pendingInputFrames = 0;
					Log.d(TAG, "mcsrc Video decoder has been flushed.");
				}
			} catch (Exception e) {
				Log.e(TAG, "mcsrc " + e.getMessage());
        		e.printStackTrace();
				return OP_ERROR;
			}
		}
		return decodeFrame(posUs);
	}

	/**
	 * Needs trackFormat and textureHolder set; output goes to the texture surface. On failure
	 * releaseDecoder leaves decoder null, so hasDecoder reports false.
	 */
	private boolean createDecoder(String mime)
	{
        try {
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(trackFormat, textureHolder.getSurface(), null, 0);
            decoder.start();
        	
			decoderStarted = true;
			inputBuffers = decoder.getInputBuffers();
			Log.d(TAG, "mcsrc input buffer size:" + inputBuffers.length);
		} catch (Exception e) {
			Log.e(TAG, "mcsrc " + e.getMessage());
    		e.printStackTrace();
    		releaseDecoder();
    		return false;
		}
		return true;
	}
	
	private int decodeFrame(long lastSeekPosUs)
	{
		try {
			// Samples allowed in flight before output dequeues block: a third of the input
			// buffers, at least 2. For example, 4 buffers give 2 and 12 give 4.
			int maxInputPendingCount = Math.max(inputBuffers.length / 3, 2);
			int noRenderCount = 0;
			while (!outputEnded) {
				// Each pass queues at most one sample, then polls for one output buffer.
				if (!inputEnded) {
					int inputBufIndex = decoder.dequeueInputBuffer(DECODE_TIMEOUT_US);
					if (inputBufIndex >= 0) {
						ByteBuffer buf = inputBuffers[inputBufIndex];
						int sampleSize = extractor.readSampleData(buf, 0);
						// A negative size means the track has no samples left; an empty buffer
						// flagged end-of-stream lets the decoder drain.
						if ((sampleSize < 0)) {
							decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputEnded = true;
							Log.d(TAG, "mcsrc Send input EOS");
						} else {
							long postTimeUs = extractor.getSampleTime();
							decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, postTimeUs, 0);
							Log.d(TAG, "mcsrc Submitted frame to decoder input buffer " + inputBufIndex + ", size=" + sampleSize);
							hasQueuedInput = true;
							pendingInputFrames++;
							extractor.advance();
							seekPending = false;
						}
					} else {
						Log.d(TAG, "mcsrc Input buffer not available");
					}
				}
				int decodeTimeout;
				// While few samples are pending, output is polled without waiting so input keeps
				// flowing; after that the poll waits 4 ms.
				if (pendingInputFrames > maxInputPendingCount || inputEnded) {
					decodeTimeout = DECODE_TIMEOUT_US;;
				} else {
					decodeTimeout = 0;
				}
				Log.d(TAG, "mcsrc pending frame count:" + String.valueOf(pendingInputFrames));
				// Counts passes without a real output buffer; any buffer resets it.
				noRenderCount++;
				int decodeBufIndex = decoder.dequeueOutputBuffer(bufferInfo, decodeTimeout);
				if (decodeBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					Log.d(TAG, "mcsrc No output from decoder available");
				} else if (decodeBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Log.d(TAG, "mcsrc Decoder output buffers changed");
				} else if (decodeBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = decoder.getOutputFormat();
					Log.d(TAG, "mcsrc Decoder output format changed: " + newFormat);
				} else if (decodeBufIndex < 0) {
					Log.e(TAG, "mcsrc Unexpected result from decoder.dequeueOutputBuffer: " + decodeBufIndex);
					return OP_ERROR;
				} else {
					Log.d(TAG, "mcsrc Surface decoder given buffer " + decodeBufIndex + " (size=" + bufferInfo.size + ") "
							+ " (pts=" + bufferInfo.presentationTimeUs + ") ");
					noRenderCount = 0;
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						Log.d(TAG, "mcsrc Output EOS");
						outputEnded = true;
					}
					lastPts = bufferInfo.presentationTimeUs;
					pendingInputFrames--;
					Log.d(TAG, "mcsrc Pending input frame count decreased: " + pendingInputFrames);

					// Renders when there is no target or the frame is no more than 0.1 s before
					// it. For example, seeking to 3000000 drops a frame at 2800000 and renders one
					// at 2933333.
					boolean doRender = lastSeekPosUs == Long.MIN_VALUE || lastPts >= lastSeekPosUs - MAX_PTS_OFFSET;
					decoder.releaseOutputBuffer(decodeBufIndex, doRender);
					if (doRender) {
						Log.d(TAG, "mcsrc Rendering decoded frame to surface texture.");
						// lastRenderedPts changes only after the frame has reached the texture.
						if (textureHolder.awaitNewImage()) {
							lastRenderedPts = bufferInfo.presentationTimeUs;
							Log.d(TAG, "mcsrc Surface texture updated, pts=" + lastRenderedPts);
							return OP_OK;
						} else {
							Log.e(TAG, "mcsrc Render decoded frame to surface texture failed!");
							return OP_ERROR;
						}
					}
				}
				if (noRenderCount > MAX_DECODE_TRY_COUNT) {
					Log.e(TAG, "mcsrc We have tried two many times and can't decode a frame!");
					return OP_EOS;
				}
			}
			// Reached only after end of stream came out on a dropped frame. Later calls then
			// return here at once until a seek rebuilds the decoder.
			return OP_EOS;
		} catch (Exception e) {
			Log.e(TAG, "mcsrc " + e.getMessage());
    		e.printStackTrace();

    		releaseDecoder();
			return OP_ERROR;
		}
	}

	/**
	 * Runs on the reader thread before its Looper starts.
	 */
	private boolean prepareSource()
	{
		Log.e(TAG, "mcsrc openFile thread id:" + String.valueOf(Thread.currentThread().getId()));
		try {
			extractor.setDataSource(sourcePath);  			
			seekPending = true;
			if (!selectVideoTrack()) {
				Log.d(TAG, "mcsrc select video track failed");
				releaseExtractor();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			releaseExtractor();
			return false;
		}
		// Kept so that createDecoder, including the rebuild inside seekDecode, can configure from
		// it.
		trackFormat = extractor.getTrackFormat(videoTrackIndex);
		
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			trackFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, API_16_MAX_INPUT_SIZE);
		}
		durationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);
		videoWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH);  
		videoHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);  
		mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
		Log.d(TAG, "mcsrc Selected video track " + this.videoTrackIndex + ", (" + mimeType + "): " + trackFormat + ", duration(us): " + durationUs);

		setupDecoder();
		return true;
	}

	/**
	 * The texture must exist before the decoder, because the decoder is configured with its
	 * surface. Native code learns the texture id and size before any frame is decoded.
	 */
	final boolean setupDecoder()
	{
		Log.d(TAG, "mcsrc setup decoder thread id:" + String.valueOf(Thread.currentThread().getId()));
        try {
			textureHolder = new SurfaceTextureHolder(videoWidth, videoHeight);
		} catch (Exception e) {
			Log.e(TAG, "mcsrc " + e.getMessage());
    		e.printStackTrace();
   			releaseExtractor();
			return false;
		}

		notifyVideoInfo(readerId, sessionId, textureHolder.GetTextureID(), videoWidth, videoHeight);
		if (!createDecoder(mimeType)) {
			Log.d(TAG, "mcsrc decoder start failed!");
   			releaseExtractor();
  			return false;
		}
		return true;
	}

	
	private boolean hasDecoder()
	{
		return decoder != null;
	}

	/**
	 * Selects only the first track whose MIME type starts with "video/", so readSampleData yields
	 * that track's samples alone.
	 */
	private boolean selectVideoTrack()
	{
		int numTracks = extractor.getTrackCount();
		for (int i = 0; i < numTracks; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("video/")) {
				videoTrackIndex = i;
				extractor.selectTrack(videoTrackIndex);
				return true;
			}
		}
		return false;
	}

	@Override
	public void run()
	{
		// Its result is ignored; the Looper starts even if setup failed, so openFile still
		// returns.
		prepareSource();
		Looper.prepare();
		Log.e(TAG, "mcsrc decode thread id:" + String.valueOf(Thread.currentThread().getId()));
		looper = Looper.myLooper();
		handler = new DecoderHandler(this, looper);
		// Set only after the handler exists, which openFile relies on.
		threadStarted = true;
		Looper.loop();
	}
}
