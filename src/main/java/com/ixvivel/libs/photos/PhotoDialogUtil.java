/*
 * Builds the picture-source dialog and wires all of its choices to one caller-supplied listener,
 * which receives the clicked view.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvivel.tcpz.R;

/**
 * 选图对话框：拍照、相册、取消
 */
public class PhotoDialogUtil {

	/**
	 * 底部对话框，三个按钮（dialog_get_pic_camera、dialog_get_pic_gallery、dialog_get_pic_cancel）
	 * 都交给listener；返回键或点外部取消时等同点取消按钮
	 */
	public static Dialog makeDialogForGetPic(Activity activity, final View.OnClickListener listener) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.libs_dialog_get_pic);
		dialog.findViewById(R.id.dialog_get_pic_camera).setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_get_pic_gallery).setOnClickListener(listener);
		final View cancel = dialog.findViewById(R.id.dialog_get_pic_cancel);
		cancel.setOnClickListener(listener);
		// A back press or outside touch cancels the dialog and reports the cancel view. The
		// listener therefore handles cancel the same way whether it came from the button or not.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onClick(cancel);
			}
		});
		// Window settings come after setContentView. Bottom gravity with MATCH_PARENT width pins
		// the dialog full-width at the bottom of the screen.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Returned unshown; the caller must call show().
		return dialog;
	}
}
