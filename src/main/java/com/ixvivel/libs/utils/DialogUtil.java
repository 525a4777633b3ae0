/*
 * Builds prompt dialogs from one layout, and shows them at four fifths of the screen width. The
 * shorter overloads fill in defaults and pass on to one of two full showDialog variants. One
 * variant takes a View.OnClickListener and the other a DialogListener. Both call create to set up
 * the texts and cancel behaviour, then wire the two buttons, then call show. The static dialog
 * field is overwritten by each show, so cancelDialog reaches only the most recently shown dialog.
 */
package com.ixvivel.libs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import com.ixvivel.libs.views.dialog.DialogListener;
import com.ixvivel.tcpz.R;

/**
 * 提示对话框（布局dialog_prompt_layout）。cancel按钮文字为null时只有一个按钮
 */
public class DialogUtil {
	private static Dialog dialog;

	/**
	 * The adapter in the ConfirmButtonInterface overload maps DialogListener's right-button
	 * callback to 0 and its negative-button callback to 1.
	 */
	public interface ConfirmButtonInterface {
		/** state：0确定，1取消 */
		void buttonClick(int state);
	}

	/**
	 * The defaults here are: no title, the back key cancels, touching outside does not cancel, and
	 * there is no cancel listener.
	 */
	public static void showDialog(Activity activity, String msg, String ok, String cancel,
			View.OnClickListener okListener) {
		showDialog(activity, null, msg, ok, cancel, okListener, true, false, false, false, null);
	}

	/**
	 * With a DialogListener, the ok button always dismisses the dialog before calling back. The
	 * cancel button calls back before cancelling.
	 */
	public static void showDialog(Activity activity, String msg, String ok, String cancel, DialogListener listener) {
		showDialog(activity, null, msg, ok, cancel, listener, true, false, false, false, null);
	}

	public static void showDialog(Activity activity, String msg, String ok, String cancel,
			final ConfirmButtonInterface listener) {
		// The ok button maps to buttonClick(0) after the dialog is dismissed. The cancel button
		// maps to buttonClick(1) before the dialog is cancelled.
		showDialog(activity, msg, ok, cancel, new DialogListener() {
			@Override
			public void refreshUIWithRightButtonClick(DialogInterface dialog) {
				listener.buttonClick(0);
			}

			@Override
			public void OnNegativeButtonClick(DialogInterface dialog) {
				listener.buttonClick(1);
			}
		});
	}

	public static void showDialog(Activity activity, String title, String msg, String ok, String cancel,
			View.OnClickListener okListener, boolean cancelable) {
		showDialog(activity, title, msg, ok, cancel, okListener, cancelable, false, false, false, null);
	}

	public static void showDialog(Activity activity, String title, String msg, String ok, String cancel,
			View.OnClickListener listener, boolean cancelable, boolean listenerHandlesAll) {
		showDialog(activity, title, msg, ok, cancel, listener, cancelable, listenerHandlesAll, false, false, null);
	}

	/**
	 * @param cancelable 返回键可取消
	 * @param listenerHandlesAll true：两个按钮都只交给listener（按id区分），对话框不自行关闭；
	 *            false：确定按钮关闭对话框后回调listener，取消按钮取消对话框（触发cancelListener）
	 * @param cancelOnTouchOutside 点击外部可取消
	 * @param reserved 调用处都为false，不使用
	 */
	public static void showDialog(Activity activity, String title, String msg, String ok, String cancel,
			final View.OnClickListener listener, boolean cancelable, final boolean listenerHandlesAll,
			boolean cancelOnTouchOutside, boolean reserved, DialogInterface.OnCancelListener cancelListener) {
		final Dialog d = create(activity, title, msg, ok, cancel, cancelable, cancelOnTouchOutside, cancelListener);
		// When listenerHandlesAll is false, dismiss runs before the listener. Dismiss does not
		// fire the OnCancelListener, so cancelListener runs only for the cancel button, the back
		// key or an outside touch.
		d.findViewById(R.id.dialog_prompt_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!listenerHandlesAll) {
					d.dismiss();
				}
				listener.onClick(v);
			}
		});
		d.findViewById(R.id.dialog_prompt_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When listenerHandlesAll is true, neither button closes the dialog. The listener
				// must tell the buttons apart by v.getId() and close the dialog itself, for
				// example through cancelDialog.
				if (listenerHandlesAll) {
					listener.onClick(v);
				} else {
					d.cancel();
				}
			}
		});
		show(d);
	}

	public static void showDialog(Activity activity, String title, String msg, String ok, String cancel,
			final DialogListener listener, boolean cancelable, boolean listenerHandlesAll,
			boolean cancelOnTouchOutside, boolean reserved, DialogInterface.OnCancelListener cancelListener) {
		final Dialog d = create(activity, title, msg, ok, cancel, cancelable, cancelOnTouchOutside, cancelListener);
		d.findViewById(R.id.dialog_prompt_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				listener.refreshUIWithRightButtonClick(d);
			}
		});
		d.findViewById(R.id.dialog_prompt_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative callback runs first. d.cancel() then fires any cancelListener that
				// was given, so that listener runs after OnNegativeButtonClick.
				listener.OnNegativeButtonClick(d);
				d.cancel();
			}
		});
		show(d);
	}

	/** 网页请求定位时询问用户，允许或拒绝都告知网页 */
	public static void askGeolocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
		// Allow dismisses the dialog and reports true. Deny, the back key and similar paths cancel
		// it, and the cancel listener reports false. The third invoke argument is false, so the
		// choice is not remembered and the page is asked again on its next request.
		showDialog(activity, null, origin + " 请求获取您的位置", "允许", "拒绝", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.invoke(origin, true, false);
			}
		}, true, false, false, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.invoke(origin, false, false);
			}
		});
	}

	/** 关闭最后显示的对话框 */
	public static void cancelDialog() {
		// Only the dialog stored by the latest show is reached. The field is cleared even if that
		// dialog had already been closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private static Dialog create(Activity activity, String title, String msg, String ok, String cancel,
			boolean cancelable, boolean cancelOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
		Dialog d = new Dialog(activity);
		// The title view is touched only when a title is given; otherwise it keeps the layout's
		// own visibility. A null cancel text hides the second button, which leaves a single-button
		// prompt.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_prompt_layout);
		// The window background is made transparent so that only the layout's own drawing is
		// visible.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView titleView = (TextView) d.findViewById(R.id.dialog_prompt_tv_title);
		if (title != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		((TextView) d.findViewById(R.id.dialog_prompt_tv_msg)).setText(msg);
		((TextView) d.findViewById(R.id.dialog_prompt_btn_ok)).setText(ok);
		TextView cancelView = (TextView) d.findViewById(R.id.dialog_prompt_btn_cancel);
		if (cancel == null) {
			cancelView.setVisibility(View.GONE);
		} else {
			cancelView.setText(cancel);
		}
		d.setCancelable(cancelable);
		d.setCanceledOnTouchOutside(cancelOnTouchOutside);
		d.setOnCancelListener(cancelListener);
		return d;
	}

	private static void show(Dialog d) {
		dialog = d;
		d.show();
		// The size is set after d.show(). The width is four fifths of the screen width, so 1080 px
		// gives 864 px, and the height wraps the content.
		d.getWindow().setLayout(ScreenInfo.getInstance(d.getContext()).screenWidth * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
