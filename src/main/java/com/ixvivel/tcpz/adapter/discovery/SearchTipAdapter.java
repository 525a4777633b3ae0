/*
 * Binds each SearchTip's text into the keyword TextView of the adapter_search_tips row layout,
 * using the list passed to the constructor.
 */
package com.ixvivel.tcpz.adapter.discovery;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.libs.adapter.base.CommonAdapter;
import com.ixvivel.libs.adapter.base.ViewHolder;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.model.discovery.SearchTip;

import java.util.List;

/**
 * 搜索记录或热词列表
 */
public class SearchTipAdapter extends CommonAdapter<SearchTip> {

	public SearchTipAdapter(Context context, List<SearchTip> tips) {
		super(context, tips, R.layout.adapter_search_tips);
	}

	@Override
	public void convert(ViewHolder holder, SearchTip item, int position) {
		((TextView) holder.getConvertView().findViewById(R.id.adapter_search_tips_tv_keyword)).setText(item.getSearchTip());
	}
}
