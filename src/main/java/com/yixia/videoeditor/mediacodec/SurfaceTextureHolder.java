/*
 * Creates an external OES texture with a SurfaceTexture and a Surface on it for a decoder to
 * render into. awaitNewImage blocks until onFrameAvailable flags a frame, then latches that frame
 * into the texture; the flag and lock are shared between the callback thread and the waiting
 * thread.
 */
package com.yixia.videoeditor.mediacodec;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * 解码输出的目标：GL_TEXTURE_EXTERNAL_OES纹理上的SurfaceTexture，及交给MediaCodec的Surface。
 * 纹理建在当前的GL上下文中(由native引擎提供)。
 */
public class SurfaceTextureHolder implements SurfaceTexture.OnFrameAvailableListener {

	private static final long FRAME_TIMEOUT_MS = 2500;

	private final int textureId;
	private final SurfaceTexture surfaceTexture;
	private final Surface surface;
	private final Object frameLock = new Object();
	/**
	 * Guarded by frameLock; it is a single boolean, so frames arriving before a wait count as one.
	 */
	private boolean frameAvailable;

	public SurfaceTextureHolder(int width, int height) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// External textures allow only CLAMP_TO_EDGE wrapping.
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setDefaultBufferSize(width, height);
		surfaceTexture.setOnFrameAvailableListener(this);
		surface = new Surface(surfaceTexture);
	}

	public int GetTextureID() {
		return textureId;
	}

	public Surface getSurface() {
		return surface;
	}

	public void GetTransformMatrixOfSurfaceTexture(float[] mtx) {
		// mtx needs at least 16 floats.
		surfaceTexture.getTransformMatrix(mtx);
	}

	/** 等待解码器送来新的一帧并更新到纹理，超时返回false */
	public boolean awaitNewImage() {
		synchronized (frameLock) {
			try {
				while (!frameAvailable) {
					// A single timed wait: if no frame came within 2.5 s, or the wake-up was
					// spurious, false is returned without retrying.
					frameLock.wait(FRAME_TIMEOUT_MS);
					if (!frameAvailable) {
						return false;
					}
				}
			} catch (InterruptedException e) {
				return false;
			}
			frameAvailable = false;
		}
		// Called outside the lock so onFrameAvailable is not blocked; must run on the thread with
		// the GL context current.
		surfaceTexture.updateTexImage();
		return true;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		synchronized (frameLock) {
			frameAvailable = true;
			frameLock.notifyAll();
		}
	}
}
