/*
 * Constructing this object shows the image at once. A fullscreen black dialog holds one
 * SimpleDraweeView that loads url and closes on tap.
 */
package com.ixvivel.libs.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 全屏查看大图，点击关闭
 */
public class BigImageViewer {

	public BigImageViewer(Context context, String url) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		SimpleDraweeView image = new SimpleDraweeView(context);
		image.setBackgroundColor(Color.BLACK);
		// FIT_CENTER shows the whole image at its aspect ratio, with black around it.
		image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		image.setImageURI(Uri.parse(url));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The new object keeps no reference to the dialog; only a tap on the image dismisses it.
		dialog.setContentView(image);
		dialog.show();
	}
}
