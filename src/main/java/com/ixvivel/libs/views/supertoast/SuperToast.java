/*
 * Builds a Toast whose custom view shows white, centered text with an icon above it on a rounded,
 * translucent black background, placed in the middle of the screen.
 */
package com.ixvivel.libs.views.supertoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的Toast
 */
public class SuperToast {

	public enum IconPosition {
		TOP
	}

	public static Toast create(Context context, String msg, IconPosition position, int iconRes, int duration) {
		Toast toast = Toast.makeText(context, msg, duration);
		TextView view = new TextView(context);
		// Padding is 16dp; the icon gap and corner radius are half of it, 8dp.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setText(msg);
		view.setCompoundDrawablePadding(padding / 2);
		// position is not read; iconRes always goes in the top slot, and 0 leaves the slot empty.
		view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xcc000000);
		background.setCornerRadius(padding / 2);
		view.setBackground(background);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
