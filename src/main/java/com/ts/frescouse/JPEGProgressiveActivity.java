/*
 * Screen with one image view and a load button whose clicks go to a ProgressiveClickListener built
 * with this activity, not to onClick.
 */
package com.ts.frescouse;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sample.demo.R;

public class JPEGProgressiveActivity extends BaseActivity {

    SimpleDraweeView progressiveImage;


    @Override
    public void initView() {
        progressiveImage = getView(R.id.image_main);

        getView(R.id.btn_load).setOnClickListener(new ProgressiveClickListener(this));
    }

    @Override
    public int layout() {
        return R.layout.activity_jpeg_progressive;
    }
}
