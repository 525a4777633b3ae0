/*
 * Inflates view_snap into itself and lets Glide load the image at path into its iv child.
 */
package com.ixvivel.tcpz.view.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvivel.tcpz.R;

/**
 * 一张视频截图，选中时加框
 */
public class SnapView extends FrameLayout {

	public SnapView(Context context, String path) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_snap, this);
		Glide.with(context).load(path).into((ImageView) findViewById(R.id.iv));
	}

	public void setChecked(boolean checked) {
		setSelected(checked);
		// Colour 0 is fully transparent, so unchecking removes the orange frame.
		setBackgroundColor(checked ? 0xffff5a00 : 0);
	}
}
