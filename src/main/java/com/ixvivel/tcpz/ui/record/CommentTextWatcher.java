/*
 * Text watcher that shows the intro field's current length in the count view.
 */
package com.ixvivel.tcpz.ui.record;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 显示介绍的字数
 */
class CommentTextWatcher implements TextWatcher {
	private final UploadVideoActivity activity;

	CommentTextWatcher(UploadVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// length counts UTF-16 units, so spaces count and an emoji outside the basic plane counts
		// as 2.
		activity.textCountView.setText(String.valueOf(s.length()));
	}
}
