/*
 * Handles the buttons of the image-pick dialog for either host. Each click closes the dialog, then
 * starts the camera, opens the gallery picker, or reports a cancel through the host's own result
 * handler.
 */
package com.ixvivel.tcpz.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.imageselector.ImageSelectorActivity;
import com.ixvivel.libs.photos.PhotoHelper;
import com.ixvivel.tcpz.R;

/**
 * 网页选图对话框：拍照(701)、相册(702，结果select_result)，取消时回答网页null
 */
class PhotoPickListener implements View.OnClickListener {

	private APPWebActivity web;
	private WebFragment fragment;

	PhotoPickListener(APPWebActivity web) {
		this.web = web;
	}

	PhotoPickListener(WebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The two hosts name their dialog field differently. The dialog is dismissed before any
		// branch, so it closes whatever was tapped.
		Dialog dialog = web != null ? web.photoDialog : fragment.pickDialog;
		dialog.dismiss();
		if (v.getId() == R.id.dialog_get_pic_camera) {
			if (web != null) {
				// PhotoHelper takes either the activity or the fragment, so the camera result
				// comes back to that host.
				PhotoHelper.getInstance().startCamera(web);
			} else {
				PhotoHelper.getInstance().startCamera(fragment);
			}
		} else if (v.getId() == R.id.dialog_get_pic_gallery) {
			Intent intent = new Intent(v.getContext(), ImageSelectorActivity.class);
			if (web != null) {
				// Starting it from the fragment itself routes the result to the fragment's
				// onActivityResult, not the activity's.
				web.startActivityForResult(intent, 702);
			} else {
				fragment.startActivityForResult(intent, 702);
			}
		} else if (web != null) {
			// Any other view, such as cancel, calls the host's result handler directly with
			// request 702, RESULT_CANCELED and no data. This reuses the gallery path rather than
			// adding a separate cancel path.
			web.onActivityResult(702, Activity.RESULT_CANCELED, null);
		} else {
			fragment.onActivityResult(702, Activity.RESULT_CANCELED, null);
		}
	}
}
