/*
 * Demo screen for load progress: the first button loads an image with displayWithProgress and a
 * ProgressListener tied to this activity, the second loads into another view through the overload
 * that takes no listener.
 */
package com.ts.frescouse;

import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sample.demo.R;

public class LoadListenerActivity extends BaseActivity {

    SimpleDraweeView loadListenerImage;

    SimpleDraweeView progressImage;

    Button loadButton;

    @Override
    public void initView() {
        loadListenerImage = getView(R.id.image_main);
        progressImage = getView(R.id.image_second);
        loadButton = getView(R.id.btn_load);

        setClickListener(loadButton);
        setClickListenerById(R.id.btn_load_second);
    }

    @Override
    public int layout() {
        return R.layout.activity_load_listener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_load) {
            // Only this request hands over a listener; what the two-argument call below reports is
            // decided inside ImageLoader.
            imageLoader.displayWithProgress(loadListenerImage, "http://progressive-demo.example/p/progjpeg/jpegload.cgi?o=3", new ProgressListener(this));
        } else if (v.getId() == R.id.btn_load_second) {
            imageLoader.displayWithProgress(progressImage, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
        }
    }
}
