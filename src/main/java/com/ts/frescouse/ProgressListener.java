/*
 * Reports Fresco's loading stages on the host's load button, overwriting its text at each stage.
 */
package com.ts.frescouse;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 在加载按钮上显示加载的阶段
 */
class ProgressListener extends BaseControllerListener<ImageInfo> {

    private final LoadListenerActivity host;

    ProgressListener(LoadListenerActivity host) {
        this.host = host;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        // Called first, when the request is submitted; progressive JPEGs may then trigger several
        // intermediate sets before the final image or a failure.
        host.loadButton.setText("加载中...");
    }

    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
        host.loadButton.setText("已加载部分");
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        host.loadButton.setText("加载完成");
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        host.loadButton.setText("加载失败");
    }
}
