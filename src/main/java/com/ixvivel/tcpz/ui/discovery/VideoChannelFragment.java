/*
 * Discovery tab that fetches the video channel list and opens a channel's video list on tap.
 * onCreateView sets the layout, binds the list, then requests channels. The success callback fills
 * the list's adapter, and errors appear as toasts.
 */
package com.ixvivel.tcpz.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.callback.SimpleRequestCallback;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.http.model.BaseEntity;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.tcpz.BaseFragment;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.adapter.discovery.VideoChannelAdapter;
import com.ixvivel.tcpz.model.discovery.VideoChannel;
import com.ixvivel.tcpz.ui.ActivityNavigator;

/**
 * 发现：视频频道列表，点击进入频道的视频列表
 */
public class VideoChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView channelList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is set and initViews runs before loadChannels, because the request callback
		// sets channelList's adapter.
		super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.frag_video_channel);
		initViews();
		loadChannels();
		return rootView;
	}

	@Override
	protected void loadArguments() {
	}

	@Override
	protected void initTitle() {
		// Both side title views are hidden, leaving only the title text.
		titleText.setText("发现");
		titleLeftView.setVisibility(View.INVISIBLE);
		titleRightImage.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initViews() {
		channelList = (ListView) findView(R.id.frag_video_channel_list);
		// The fragment itself handles item clicks.
		channelList.setOnItemClickListener(this);
	}

	final void loadChannels() {
		// The request carries no fields of its own, only what the signing helper adds.
		RequestParams encryptParams = HttpHelper.customSignRequestParamsTCPZ(new RequestParams());
		// Task id 0; the URL comes from the app's data cache.
		HttpHelper.postCustomFixedParams(app.dataCache.getVideoChannels(), encryptParams, 0, new SimpleRequestCallback() {
			@Override
			public void onSuccess(String response, String url, boolean isJsonRequester, int taskId) {
				try {
					BaseEntity entity = JSONObject.parseObject(response, BaseEntity.class);
					// On code 200, data is parsed as a JSON object whose "list" string becomes the
					// VideoChannel list. Any other code shows the server message.
					if (entity.getCode() == 200) {
						String list = JSONObject.parseObject(entity.getData()).getString("list");
						channelList.setAdapter(new VideoChannelAdapter(context, JSONArray.parseArray(list, VideoChannel.class)));
					} else {
						showToast(entity.getMsg());
					}
				} catch (JSONException e) {
					showToast("网络错误，请稍后重试");
				}
			}

			@Override
			public void handleNetErr(Call call, Response response, Exception e, String url, boolean isJsonRequester, int taskId) {
				// A null response means no HTTP reply arrived, which gives the set-network
				// message. Any reply gives the slow-network message.
				ToastUtil.showToastLong(context, response == null ? "加载失败，请设置网络" : "网络加载较慢");
			}

			@Override
			public boolean disableListener() {
				// Returns true once the fragment has no activity or its activity is finishing.
				return getActivity() == null || getActivity().isFinishing();
			}
		});
	}

	@Override
	protected void handleClick(int id) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the adapter's entry, a VideoChannel, which is passed on to the
		// list screen.
		ActivityNavigator.toVideoList(getActivity(), (VideoChannel) parent.getItemAtPosition(position));
	}
}
