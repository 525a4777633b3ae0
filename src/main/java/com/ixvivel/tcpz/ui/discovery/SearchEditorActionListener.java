/*
 * Keyboard action listener that searches the trimmed keyword when the search key is pressed.
 */
package com.ixvivel.tcpz.ui.discovery;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 键盘上的搜索键：搜索输入的关键词
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
	private final VideoSearchActivity activity;

	SearchEditorActionListener(VideoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId != EditorInfo.IME_ACTION_SEARCH) {
			// Returning false leaves every other IME action to default handling.
			return false;
		}
		String keyword = activity.searchInput.getText().toString().trim();
		// Blank or all-space input starts no search, yet still returns true so the key press is
		// consumed.
		if (keyword.length() > 0) {
			activity.search(keyword, 1, 30);
		}
		return true;
	}
}
