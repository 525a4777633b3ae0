/*
 * Binds video list items to rows showing cover, title and an mm:ss duration, and opens the detail
 * screen for the tapped row. Each row carries its item as a tag, so one listener instance, the
 * adapter itself, serves every row.
 */
package com.ixvivel.tcpz.adapter.discovery;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.libs.adapter.base.CommonAdapter;
import com.ixvivel.libs.adapter.base.ViewHolder;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.model.discovery.VideoItem;
import com.ixvivel.tcpz.ui.ActivityNavigator;
import com.ts.frescouse.util.ImageLoader;

import java.util.List;

/**
 * 视频列表，点击进入视频详情
 */
public class VideoAdapter extends CommonAdapter<VideoItem> implements View.OnClickListener {
	private final ImageLoader imageLoader;
	private final String type;

	/**
	 * @param type 传给详情页的频道，为null时用视频自己的频道
	 */
	public VideoAdapter(Context context, ImageLoader imageLoader, String type) {
		// Starts with no list; setData supplies it.
		super(context, null, R.layout.adapter_video_item);
		this.imageLoader = imageLoader;
		this.type = type;
	}

	/** 列表由调用者持有，之后改动它再notifyDataSetChanged */
	public void setData(List<VideoItem> videos) {
		datas = videos;
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder holder, VideoItem item, int position) {
		View view = holder.getConvertView();
		imageLoader.display((SimpleDraweeView) view.findViewById(R.id.adapter_video_iv_cover), item.getVideo_cover());
		((TextView) view.findViewById(R.id.adapter_video_tv_title)).setText(item.getTitle());
		int seconds = item.getVideo_duration();
		((TextView) view.findViewById(R.id.adapter_video_tv_duration)).setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
		// The title view's id only serves as a tag key; each rebind overwrites the tag, so a
		// recycled row opens its current item.
		view.setTag(R.id.adapter_video_tv_title, item);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		VideoItem item = (VideoItem) v.getTag(R.id.adapter_video_tv_title);
		ActivityNavigator.toVideoDetail(context, item.getId(), item.getTitle(), type == null ? item.getCid() : type,
				item.getVideo_url(), item.getVideo_cover(), item.getWeb_url(), item.getVideo_duration(), item.getTag());
	}
}
