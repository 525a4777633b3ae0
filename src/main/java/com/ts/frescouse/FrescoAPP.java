/*
 * Application entry point that initializes Fresco with the project's pipeline config and then
 * creates the ImageLoader that BaseActivity reads, so Fresco is ready before any screen loads
 * images.
 */
package com.ts.frescouse;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sample.demo.R;
import com.ts.frescouse.config.FrescoConfig;
import com.ts.frescouse.util.ImageLoader;

public class FrescoAPP extends Application {

    public ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        Fresco.initialize(this, FrescoConfig.getImagePipelineConfig(this));

        imageLoader = ImageLoader.getInstance(this, R.drawable.ic_placeholder, R.drawable.ic_failure, R.drawable.ic_retry);
    }
}
