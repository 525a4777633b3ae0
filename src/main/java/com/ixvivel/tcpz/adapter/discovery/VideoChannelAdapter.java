/*
 * Shows each video channel's name in the adapter_video_channel row layout, using the list passed
 * to the constructor.
 */
package com.ixvivel.tcpz.adapter.discovery;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.libs.adapter.base.CommonAdapter;
import com.ixvivel.libs.adapter.base.ViewHolder;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.model.discovery.VideoChannel;

import java.util.List;

/**
 * 视频频道列表
 */
public class VideoChannelAdapter extends CommonAdapter<VideoChannel> {

	public VideoChannelAdapter(Context context, List<VideoChannel> channels) {
		super(context, channels, R.layout.adapter_video_channel);
	}

	@Override
	public void convert(ViewHolder holder, VideoChannel item, int position) {
		((TextView) holder.getConvertView().findViewById(R.id.adapter_video_channel_tv_name)).setText(item.getName());
	}
}
