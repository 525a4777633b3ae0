/*
 * Demo screen for animated images: one button loads a GIF with displayGif, another loads a second
 * GIF with a false flag and a GifLoadListener tied to this activity, and a toggle starts or stops
 * the second image's animation while relabelling itself.
 */
package com.ts.frescouse;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sample.demo.R;

public class GifActivity extends BaseActivity {

    SimpleDraweeView gifImage;

    SimpleDraweeView gifListenerImage;

    Button toggleButton;

    @Override
    public void initView() {
        gifImage = getView(R.id.image_main);
        gifListenerImage = getView(R.id.image_second);
        toggleButton = getView(R.id.btn_toggle_anim);

        setClickListenerById(R.id.btn_load);
        setClickListenerById(R.id.btn_load_second);

        setClickListener(toggleButton);
    }

    @Override
    public int layout() {
        return R.layout.activity_gif;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_load) {
            imageLoader.displayGif(gifImage, "http://g.hiphotos.baidu.com/zhidao/wh%3D600%2C800/sign=8761ab575b82b2b7a7ca31c2019de7d7/622762d0f703918f86c90e99533d269759eec44c.jpg");
        } else if (v.getId() == R.id.btn_load_second) {
            GifLoadListener listener = new GifLoadListener(GifActivity.this);

            imageLoader.displayGif(gifListenerImage, "http://img4.duitang.com/uploads/item/201206/19/20120619164039_dGskk.gif", false, listener);
        } else if (v.getId() == R.id.btn_toggle_anim) {
            // the controller is only set once the gif has been requested
            Animatable animatable = gifListenerImage.getController() != null
                    ? gifListenerImage.getController().getAnimatable() : null;
            // Fresco returns no animatable until an animated image has been loaded into the view,
            // so taps before that change nothing.
            if (animatable != null) {
                if (animatable.isRunning()) {
                    animatable.stop();
                    // Labels mean "start animation" and "stop animation": after stopping, the
                    // button offers to start again.
                    toggleButton.setText("开始动画");
                } else {
                    animatable.start();
                    toggleButton.setText("停止动画");
                }
            }
        }
    }
}
