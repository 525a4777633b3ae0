/*
 * Opens a camera, front or back, and starts its preview once the holder's surface is valid. While
 * a part is open, it appends each raw preview frame to a numbered part file; parts begin and end
 * with startRecord and stopRecord. startEncoding closes the open part, then concatenates all parts
 * into the temp video path on a new thread, posting start, per-part progress, and complete or
 * error to the main looper. Camera failures report code 1 and part-file write failures code 2 to
 * the error listener.
 */
package com.yixia.weibo.sdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.MediaPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

// Stands in for the VCamera SDK's recorder: the camera preview, whose frames go raw into timed parts while
// recording, and an "encoding" that joins the parts into the media object's output file.
public class MediaRecorderBase implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Camera camera;
	private boolean front;
	private SurfaceHolder surfaceHolder;
	private MediaObject mediaObject;
	private OutputStream partOutput;
	private OnErrorListener errorListener;
	private OnEncodeListener encodeListener;

	private static int cameraId(boolean front) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isSupportFrontCamera() {
		return cameraId(true) >= 0;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnEncodeListener(OnEncodeListener listener) {
		encodeListener = listener;
	}

	public MediaObject setOutputDirectory(String key, String path) {
		new File(path).mkdirs();
		mediaObject = new MediaObject(key, path);
		return mediaObject;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
		holder.addCallback(this);
	}

	/** 打开摄像头，预览画面在surface可用时开始 */
	public void prepare() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open(Math.max(cameraId(front), 0));
			camera.setPreviewCallback(this);
			if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
				surfaceCreated(surfaceHolder);
			}
		} catch (RuntimeException ex) {
			camera = null;
			errorListener.onVideoError(1, 0);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException ex) {
				errorListener.onVideoError(1, 0);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (partOutput != null) {
			try {
				partOutput.write(data);
			} catch (IOException ex) {
				errorListener.onVideoError(2, 0);
			}
		}
	}

	public boolean isFrontCamera() {
		return front;
	}

	public void switchCamera() {
		if (cameraId(!front) >= 0) {
			release();
			front = !front;
			prepare();
		}
	}

	public void toggleFlashMode() {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
				? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

	public boolean manualFocus(Camera.AutoFocusCallback callback, List<Camera.Area> focusAreas) {
		if (camera == null) {
			return false;
		}
		try {
			camera.cancelAutoFocus();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFocusAreas(focusAreas);
			camera.setParameters(parameters);
			camera.autoFocus(callback);
			return true;
		} catch (RuntimeException ex) {
			return false;
		}
	}

	/** 开始录制新的一段，失败时返回null */
	public MediaPart startRecord() {
		if (camera == null || mediaObject == null || partOutput != null) {
			return null;
		}
		MediaPart part = new MediaPart(new File(mediaObject.outputDirectory, mediaObject.parts.size() + ".v").getPath());
		try {
			partOutput = new FileOutputStream(part.mediaPath);
		} catch (IOException ex) {
			return null;
		}
		part.startTime = SystemClock.uptimeMillis();
		part.recording = true;
		mediaObject.parts.add(part);
		return part;
	}

	public void stopRecord() {
		if (partOutput != null) {
			MediaPart part = mediaObject.getCurrentPart();
			part.endTime = SystemClock.uptimeMillis();
			part.recording = false;
			try {
				partOutput.close();
			} catch (IOException ex) {
				errorListener.onVideoError(2, 0);
			}
			partOutput = null;
		}
	}

	/** 在后台把各段依次合并到getOutputTempVideoPath()，在主线程回调转码监听器 */
	public void startEncoding() {
		stopRecord();
		final MediaObject media = mediaObject;
		final OnEncodeListener listener = encodeListener;
		new Thread() {
			public void run() {
				mainHandler.post(listener::onEncodeStart);
				try {
					OutputStream out = new FileOutputStream(media.getOutputTempVideoPath());
					byte[] buffer = new byte[8192];
					for (int i = 0; i < media.parts.size(); i++) {
						InputStream in = new FileInputStream(media.parts.get(i).mediaPath);
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
						in.close();
						final int progress = (i + 1) * 100 / media.parts.size();
						mainHandler.post(() -> listener.onEncodeProgress(progress));
					}
					out.close();
					mainHandler.post(listener::onEncodeComplete);
				} catch (IOException ex) {
					mainHandler.post(listener::onEncodeError);
				}
			}
		}.start();
	}

	public void release() {
		stopRecord();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
