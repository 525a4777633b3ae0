/*
 * Each click builds a new request with progressive rendering on, so the image view shows the JPEG
 * in rising quality as scans arrive.
 */
package com.ts.frescouse;

import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 渐进式加载JPEG
 */
class ProgressiveClickListener implements View.OnClickListener {

    private static final String URL = "http://progressive-demo.example/p/progjpeg/jpegload.cgi?o=1";

    private final JPEGProgressiveActivity host;

    ProgressiveClickListener(JPEGProgressiveActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(URL))
                .setProgressiveRenderingEnabled(true)
                .build();
        // Passing the current controller lets Fresco reuse it rather than allocate a new one on
        // every click.
        host.progressiveImage.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(host.progressiveImage.getController())
                .build());
    }
}
