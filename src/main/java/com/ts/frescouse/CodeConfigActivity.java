/*
 * Demo screen where each button loads the same remote image into a SimpleDraweeView through a
 * different ImageLoader call: plain, overlay, retry, circle, rounded and rounded with extra
 * values. initView binds the views and registers the buttons, then onClick picks the action by the
 * clicked view's id.
 */
package com.ts.frescouse;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sample.demo.R;

public class CodeConfigActivity extends BaseActivity {

    SimpleDraweeView plainImage;

    SimpleDraweeView retryImage;

    SimpleDraweeView circleImage;

    SimpleDraweeView roundImage;

    SimpleDraweeView roundBorderImage;

    @Override
    public void initView() {
        plainImage = getView(R.id.image_main);
        retryImage = getView(R.id.image_second);
        circleImage = getView(R.id.image_circle);
        roundImage = getView(R.id.image_round);
        roundBorderImage = getView(R.id.image_round_border);

        setClickListenerById(R.id.btn_load);
        setClickListenerById(R.id.btn_overlay);
        setClickListenerById(R.id.btn_load_second);
        setClickListenerById(R.id.btn_circle);
        setClickListenerById(R.id.btn_round);
        setClickListenerById(R.id.btn_round_border);
    }

    @Override
    public int layout() {
        return R.layout.activity_code_config;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_load) {
            imageLoader.display(plainImage, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
        } else if (v.getId() == R.id.btn_overlay) {
            // Builds a hierarchy from the loader's builder with an overlay drawable added, then
            // sets that hierarchy and the URI on the view directly instead of going through a
            // display method.
            GenericDraweeHierarchy hierarchy = imageLoader.getBuilder().setOverlay(ContextCompat.getDrawable(
                    this, R.drawable.ic_overlay)).build();
            plainImage.setHierarchy(hierarchy);
            plainImage.setImageURI(Uri.parse("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg"));
        } else if (v.getId() == R.id.btn_load_second) {
            imageLoader.displayRetry(retryImage, "http://img1.mydrivers.com/im/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg", 0);
        } else if (v.getId() == R.id.btn_circle) {
            // 0x77ffffff is ARGB white with alpha 0x77, that is 119 of 255 or about 47% opaque;
            // how it and 4.0F are applied is decided inside displayCircle.
            imageLoader.displayCircle(circleImage, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg",
                    0x77ffffff, 4.0F);
        } else if (v.getId() == R.id.btn_round) {
            // Single-radius rounded call; the button below reuses the same 14.0F with the longer
            // overload.
            imageLoader.displayRound(roundImage, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg", 14.0F);
        } else if (v.getId() == R.id.btn_round_border) {
            // Longer displayRound overload: four float values (14, 0, 28, 0), then Color.WHITE and
            // 4.0F; their roles are defined by ImageLoader.
            imageLoader.displayRound(roundBorderImage, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg",
                    14.0F, 0.0F, 28.0F, 0.0F, Color.WHITE, 4.0F);
        }
    }
}
