/*
 * Shows a paged list of videos for the channel passed in as "videoChannel". loadFirstPage (request
 * 0) replaces the list and loadNextPage (request 1) appends to it. The page counter is moved
 * before each request and moved back when a next-page request fails. showDataView turns
 * pull-to-load on or off by comparing the loaded size with the server's "count". One inflated
 * error view acts as the list's empty view and shows loading, network-error or no-data text.
 */
package com.ixvivel.tcpz.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.tcpz.BaseActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.adapter.discovery.VideoAdapter;
import com.ixvivel.tcpz.model.discovery.VideoChannel;
import com.ixvivel.tcpz.model.discovery.VideoItem;

import java.util.List;

/**
 * 视频频道的列表页面
 */
public class VideoListActivity extends BaseActivity {
    JKYRefreshListView refreshList;
    TextView errorText;
    TextView errorButton;
    
    /**
     * Read in initData; initTitle and both loaders dereference it, so it must be set first.
     */
    private VideoChannel channel;
    private int currentPage;
    private List<VideoItem> videoItems;
    private VideoAdapter videoAdapter;
    private LinearLayout errorView;
    
    /**
     * The page is reset to 1 so a pull-to-refresh always starts from the first page again.
     */
    final void loadFirstPage() {
    	currentPage = 1;
    	RequestParams params = new RequestParams();
    	params.put("cid", channel.getId());
    	params.put("page", currentPage + "");
    	RequestParams encryptParams = HttpHelper.customSignRequestParamsTCPZ(params);
    	HttpHelper.postCustomFixedParams(app.dataCache.getIndexVideoUrl(), encryptParams, 0, this);//客户端请求参数签名
    }
    
    final void loadNextPage() {
    	// The page is raised before the request and lowered again on failure in showLongToast and
    	// handleNetErr; for example, 2 becomes 3, and a failure returns it to 2, so a retry asks
    	// for page 3 again.
    	currentPage ++;
    	RequestParams params = new RequestParams();
    	params.put("cid", channel.getId());
    	params.put("page", currentPage + "");
    	RequestParams encryptParams = HttpHelper.customSignRequestParamsTCPZ(params);
    	HttpHelper.postCustomFixedParams(app.dataCache.getIndexVideoUrl(), encryptParams, 1, this);//客户端请求参数签名
    }
    
    @Override
    protected void initData() {
        channel = (VideoChannel) getIntent().getSerializableExtra("videoChannel");
    }
    
    @Override
    protected void showLongToast(String msg, int requstWhat) {
        super.showLongToast(msg, requstWhat);
        switch (requstWhat) {
        case 0:
            // Only a first-page failure shows the error text and retry button; a failed next page
            // leaves the list as it is.
            errorView.setVisibility(View.VISIBLE);
            errorButton.setVisibility(View.VISIBLE);
            errorText.setText("网络出错\n请检查网络设置");
            break;
        case 1:
        	currentPage--;
        	break;
        }
    }
    
    @Override
    protected void showDataView(String data, int requstCode) {
        super.showDataView(data, requstCode);
        switch (requstCode) {
        case 0:
            errorView.setVisibility(View.GONE);
            refreshList.onFinishRefresh();
            JSONObject json = JSONObject.parseObject(data);
            videoItems = JSONArray.parseArray(json.getString("list"), VideoItem.class);
            // Paging stops if the first page is empty or already holds "count" items; for example,
            // 8 items with a count of 8 turns pull-to-load off. The no-data text is shown only
            // while the list is empty.
            if (videoItems.size() == 0 || (videoItems.size() >= json.getIntValue("count"))) {
                refreshList.setPullLoadEnable(false);
                errorText.setText("暂无数据\n敬请期待");
            } else {
            	refreshList.setPullLoadEnable(true);
            }
            // Later pages are appended to this same videoItems list.
            videoAdapter.setData(videoItems);
            break;
        case 1:
        	json = JSONObject.parseObject(data);
            List<VideoItem> newNews = JSONArray.parseArray(json.getString("list"), VideoItem.class);
            // An empty or missing page also ends paging.
            if (newNews == null || newNews.size() <= 0) {
            	refreshList.setPullLoadEnable(false);
            } else {
            	videoItems.addAll(newNews);
            	// For example, 30 loaded plus 15 new against a count of 45 turns pull-to-load off.
            	if (videoItems.size() == json.getIntValue("count")) {
                    refreshList.setPullLoadEnable(false);
                } else {
                	refreshList.setPullLoadEnable(true);
                }
            }
            videoAdapter.notifyDataSetChanged();
            break;
        }
    }
    
    @Override
    protected void initTitle() {
        titleText.setText(channel.getName());
        titleRightImage.setVisibility(View.INVISIBLE);
    }

	@Override
	protected void initView() {
		refreshList = (JKYRefreshListView)findView(R.id.frag_tab_index_indicator_refreshlistview);
        videoAdapter = new VideoAdapter(this, imageLoader, null);
        // The error layout fills the list's parent and is the list's empty view, so it shows
        // whenever the adapter is empty; it starts as "加载中…" with no retry button.
        errorView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_net_error_layout, null);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorText = (TextView) errorView.findViewById(R.id.tv_error_tips);
        errorButton = (TextView) errorView.findViewById(R.id.tv_error_btn);
        errorButton.setVisibility(View.GONE);
        errorText.setText("加载中…");
        errorButton.setOnClickListener(new ErrorRetryListener(this));
        ((ViewGroup) refreshList.getParent()).addView(errorView);
        refreshList.setEmptyView(errorView);
        refreshList.getFooterView().getProgressCircleView().setImageResource(R.drawable.ic_listview_loading_100earn);
        refreshList.setAdapter(videoAdapter);
        refreshList.setPullableViewListener(new PullableListener(this));
        refreshList.setPullToRefreshEnable(true);
        // Pull-to-load stays off until the first page shows that more items exist.
        refreshList.setPullLoadEnable(false);
        loadFirstPage();
	}
	
	@Override
	public void handleNetErr(Call call, Response response, Exception netError, String url, boolean isJsonRequester, int requestWhat) {
		super.handleNetErr(call, response, netError, url, isJsonRequester, requestWhat);
		switch (requestWhat) {
		case 0:
			// The views are checked before use because this callback can run independently of
			// initView.
			if (errorView != null && errorButton != null && errorText != null) {
				errorView.setVisibility(View.VISIBLE);
				errorButton.setVisibility(View.VISIBLE);
				errorText.setText("网络出错\n请检查网络设置");
			}
			break;
		case 1:
			currentPage --;
			break;
		}
	}
	
	@Override
	public void onAfter(String url, Call call, Response response, Exception e, int requestWhat) {
		super.onAfter(url, call, response, e, requestWhat);
		switch (requestWhat) {
		case 0:
			refreshList.onFinishRefresh();
			break;
		case 1:
			refreshList.onFinishLoadMore();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up views in it.
		setContentLayout(R.layout.frag_video);
        initView();
	}
}
