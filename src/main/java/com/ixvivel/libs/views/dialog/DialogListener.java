/*
 * Two-button dialog callback; each method receives the dialog that was clicked.
 */
package com.ixvivel.libs.views.dialog;

import android.content.DialogInterface;

/**
 * 对话框按钮回调：右侧确定按钮、左侧取消按钮
 */
public interface DialogListener {

	void refreshUIWithRightButtonClick(DialogInterface dialog);

	void OnNegativeButtonClick(DialogInterface dialog);
}
