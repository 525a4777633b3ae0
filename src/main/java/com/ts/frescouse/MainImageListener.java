/*
 * Shows a short toast on the host when Fresco sets the final image or reports a failure;
 * intermediate images, the image info and any animatable are ignored.
 */
package com.ts.frescouse;

import android.graphics.drawable.Animatable;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class MainImageListener extends BaseControllerListener<ImageInfo> {

	private final MainActivity host;

	MainImageListener(MainActivity host) {
		this.host = host;
	}

	@Override
	public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
		Toast.makeText(host, "图片加载完成", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(String id, Throwable throwable) {
		Toast.makeText(host, "图片加载失败", Toast.LENGTH_SHORT).show();
	}
}
