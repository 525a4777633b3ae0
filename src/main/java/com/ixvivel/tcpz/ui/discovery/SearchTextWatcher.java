/*
 * Text watcher that shows the search hint panel again once the input box is emptied.
 */
package com.ixvivel.tcpz.ui.discovery;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框清空时重新显示搜索记录或热词
 */
class SearchTextWatcher implements TextWatcher {
	private final VideoSearchActivity activity;

	SearchTextWatcher(VideoSearchActivity activity) {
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
		// Only shows the panel. Typing again does not hide it from here.
		if (s.length() == 0) {
			activity.hintLayout.setVisibility(View.VISIBLE);
		}
	}
}
