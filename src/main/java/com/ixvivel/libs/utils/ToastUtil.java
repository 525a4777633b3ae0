/*
 * Shows short or long system toasts, or a short SuperToast with an icon at the given position.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixvivel.libs.views.supertoast.SuperToast;

public class ToastUtil {

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastIconShort(Context context, String msg, SuperToast.IconPosition position, int iconRes) {
		SuperToast.create(context, msg, position, iconRes, Toast.LENGTH_SHORT).show();
	}
}
