/*
 * Starts the GIF once Fresco has set the final image and relabels the toggle button; a load
 * failure shows a toast.
 */
package com.ts.frescouse;

import android.graphics.drawable.Animatable;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * gif加载完成后开始动画
 */
class GifLoadListener extends BaseControllerListener<ImageInfo> {

    private final GifActivity host;

    GifLoadListener(GifActivity host) {
        this.host = host;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // Fresco passes a null animatable for still images, so nothing starts or changes then.
        if (animatable != null) {
            animatable.start();
            host.toggleButton.setText("停止动画");
        }
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        Toast.makeText(host, "Gif加载失败", Toast.LENGTH_SHORT).show();
    }
}
