/*
 * Clears the saved video search history and switches the panel to hot words.
 */
package com.ixvivel.tcpz.ui.discovery;

import android.view.View;

/**
 * 清除搜索记录，改为显示热门搜索
 */
class ClearHistoryClickListener implements View.OnClickListener {
	private final VideoSearchActivity activity;

	ClearHistoryClickListener(VideoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The stored history is emptied first, then the in-memory list, and then the adapter is
		// notified so the list redraws empty.
		activity.dataManager.setStringData("discoveryVideoSearchHistory", "");
		activity.searchTips.clear();
		activity.keywordAdapter.notifyDataSetChanged();
		activity.historyFooter.setVisibility(View.GONE);
		// The heading is relabelled before loadHotWords fills the list.
		activity.hotWordsText.setText("热门搜索");
		activity.loadHotWords();
	}
}
