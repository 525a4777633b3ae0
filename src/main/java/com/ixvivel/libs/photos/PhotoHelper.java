/*
 * Launches the system camera to write a photo into a new file under external storage. It keeps
 * that file's path so the activity or fragment handling REQUEST_CAMERA can read the picture
 * afterwards.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 拍照：启动相机（请求码701），记下照片路径
 */
public class PhotoHelper {
	public static final int REQUEST_CAMERA = 701;
	/**
	 * Shared instance, so the path set when the camera starts is still available when the result
	 * arrives.
	 */
	private static PhotoHelper instance;
	/**
	 * Replaced by each startCamera call and null before the first one. It lives in memory only.
	 */
	private String cameraPath;

	public static synchronized PhotoHelper getInstance() {
		if (instance == null) {
			instance = new PhotoHelper();
		}
		return instance;
	}

	public String getCameraPath() {
		return cameraPath;
	}

	public void startCamera(Activity activity) {
		activity.startActivityForResult(makeCameraIntent(), REQUEST_CAMERA);
	}

	/** 由Fragment启动，结果回到Fragment的onActivityResult */
	public void startCamera(Fragment fragment) {
		// The v4 Fragment variant, whose result comes back to the fragment's onActivityResult.
		fragment.startActivityForResult(makeCameraIntent(), REQUEST_CAMERA);
	}

	private Intent makeCameraIntent() {
		// The millisecond timestamp gives each shot its own file name. The folder is created first
		// so the camera can write into it.
		File file = new File(Environment.getExternalStorageDirectory(),
				"jky/camera/IMG_" + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		cameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full image to this file instead of returning a
		// thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}
}
