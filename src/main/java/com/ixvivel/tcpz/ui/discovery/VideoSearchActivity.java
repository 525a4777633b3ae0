/*
 * Video search screen. Before a search, a keyword panel lists either saved history (JSON stored
 * under "discoveryVideoSearchHistory") or hot words from the server (request 1). Picking a keyword
 * or submitting the input calls search, which records the term, swaps the panel for the result
 * list and posts request 0. showDataView case 1 takes both the stored history JSON and the
 * hot-word reply, and tells them apart by comparing against historyJson. The listener and runnable
 * helper classes are given this activity so they can call back into it.
 */
package com.ixvivel.tcpz.ui.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.tcpz.BaseActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.adapter.discovery.SearchTipAdapter;
import com.ixvivel.tcpz.adapter.discovery.VideoAdapter;
import com.ixvivel.tcpz.model.discovery.SearchTip;
import com.ixvivel.tcpz.model.discovery.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 视频搜索
 * 
 */
public class VideoSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/*-----------------头部------------------*/
	private ImageView backButton;
	private TextView cancelButton;
	ClearEditText searchInput;
	/*------------------中部-----------------*/
	private ListView keywordListView;
	TextView hotWordsText; // 搜索记录：搜索历史 或 热门搜索
	SearchTipAdapter keywordAdapter;
	/**
	 * Backs keywordAdapter and holds history or hot words, never both: the first history entry
	 * clears out any hot words.
	 */
	List<SearchTip> searchTips = new ArrayList<>(); // 历史或热词
	LinearLayout hintLayout;
	View historyFooter; // 清除搜索记录
	private TextView clearHistoryText;
	/**
	 * A snapshot of the stored history taken in initData, used to recognise the history JSON in
	 * showDataView.
	 */
	private String historyJson = "";
	/*------------------底部-----------------*/
	private List<VideoItem> searchResults = new ArrayList<>();
	private JKYRefreshListView resultRefreshList; // 搜索的结果
	private VideoAdapter resultAdapter;
	
	/**
	 * Newest entries go first and duplicates are dropped without reordering; for example, [a, b]
	 * plus c gives [c, a, b], while a again leaves [c, a, b]. The whole list is stored again as
	 * JSON after each addition.
	 */
	public void addSearchHistory(String search) {
		if (searchTips != null && !TextUtils.isEmpty(search)) {
			if (!hasSearchHistory()) {
				searchTips.clear();
			}
			for (int i=0; i<searchTips.size(); i++) {
				if (searchTips.get(i).getSearchTip().equals(search)) {
					return;
				}
			}
			searchTips.add(0, new SearchTip(search));
			String jsonList = JSON.toJSONString(searchTips);
			LogUtil.d("添加记录：" + jsonList);
			dataManager.setStringData("discoveryVideoSearchHistory", jsonList);
			
			if (keywordAdapter != null) {
				keywordAdapter.notifyDataSetChanged();
			}
			// Once history exists, the header and the clear-history footer switch to history mode.
			hotWordsText.setText("搜索记录");
			historyFooter.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * History counts as present whenever the stored string is non-empty.
	 */
	private boolean hasSearchHistory() {
		return !TextUtils.isEmpty(dataManager.getStringData("discoveryVideoSearchHistory", ""));
	}
	
	private void initResultList() {
		resultRefreshList = (JKYRefreshListView) findView(R.id.act_video_search_lv_result);
		// Results come from a single request, so pull-to-refresh is turned off.
		resultRefreshList.setPullToRefreshEnable(false);
		resultAdapter = new VideoAdapter(this, imageLoader, "-2");
		// Results are later cleared and refilled in this same list.
		resultAdapter.setData(searchResults);
		resultRefreshList.setAdapter(resultAdapter);
	}
	
	// 供 SearchDelayRunnable 调用父类的 postDelayedInit
	static void invokeSuperPostDelayedInit(VideoSearchActivity activity) {
		activity.superPostDelayedInit();
	}
	
	final void loadHotWords() {
		// requestFlags[1] stops a repeat hot-word request; the request carries only the signing
		// fields.
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			RequestParams params = new RequestParams();
			RequestParams encryptParams = HttpHelper.customSignRequestParamsTCPZ(params);
			HttpHelper.postCustomFixedParams(app.dataCache.getVideoSearchHotWord(), encryptParams, 1, this);//客户端请求参数签名
		}
	}
	
	final void search(String keyword, int page, int limit) {
		hideKeyboard();
		// History is recorded and the panels are swapped even when a search is already in flight
		// and this one is not sent.
		addSearchHistory(keyword);
		hintLayout.setVisibility(View.GONE);
		resultRefreshList.setVisibility(View.VISIBLE);
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			RequestParams params = new RequestParams();
			params.put("kw", keyword);
			// The page number is sent under the key "pro".
			params.put("pro", page + "");
			params.put("limit", limit + "");
			RequestParams encryptParams = HttpHelper.customSignRequestParamsTCPZ(params);
			LogUtil.e("SEARCH PARAMS : " + encryptParams);
			HttpHelper.postCustomFixedParams(app.dataCache.getVideoSearch(), encryptParams, 0, this);//客户端请求参数签名
		}
	}
	
	@Override
	protected void initData() {
		historyJson = dataManager.getStringData("discoveryVideoSearchHistory", "");
	}
	
	@Override
	protected void onTitleClick(int id) {
		switch (id) {
		case R.id.act_video_search_iv_back:
			exitActivity();
			break;
		case R.id.act_video_search_tv_cancel:
			exitActivity();
			break;
		}
	}
	
	@Override
	protected void showDataView(String data, int requstCode) {
		super.showDataView(data, requstCode);
		switch (requstCode) {
		case 0:
			LogUtil.jsonE("RESULT JSON " + data);
			JSONObject json = JSONObject.parseObject(data);
			// Results are replaced rather than appended, and the list scrolls back to the top.
			searchResults.clear();
			searchResults.addAll(JSONArray.parseArray(json.getString("list"), VideoItem.class));
			resultAdapter.notifyDataSetChanged();
			resultRefreshList.setSelection(0);
			if (searchResults.size() <= 0) {
				showToast("搜索无结果，请重新输入");
			}
			break;
		case 1:
			// A match with historyJson means initView passed the stored array of SearchTip
			// objects; otherwise the data is the hot-word reply, an object whose "list" holds
			// plain strings.
			if (historyJson.equals(data)) {
				searchTips.addAll(JSONArray.parseArray(data, SearchTip.class));
				keywordAdapter.notifyDataSetChanged();
			} else if (!hasSearchHistory()) {
				try {
					org.json.JSONArray array = new org.json.JSONObject(data).getJSONArray("list");
					for (int i=0; i<array.length(); i++) {
						SearchTip hotWord = new SearchTip(array.getString(i));
						searchTips.add(hotWord);
					}
					keywordAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	@Override
	protected void initTitle() {
		// The shared title bar is hidden because this layout has its own back and cancel controls.
		titleLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void initView() {
		/*-----------------------头部--------------------------*/
		backButton = (ImageView) findView(R.id.act_video_search_iv_back);
		cancelButton = (TextView) findView(R.id.act_video_search_tv_cancel);
		searchInput = (ClearEditText) findView(R.id.act_video_search_et_search);
		/*-----------------------中部--------------------------*/
		keywordListView = (ListView) findView(R.id.act_video_search_lv_keyword);
		hotWordsText = (TextView) findView(R.id.act_video_search_tv_hotword);
		hintLayout = (LinearLayout) findView(R.id.act_video_search_ll_hint);
		/*-----------------------底部--------------------------*/
		initResultList();
		
		keywordAdapter = new SearchTipAdapter(this, searchTips);
		keywordListView.setAdapter(keywordAdapter);
		keywordListView.setOnItemClickListener(this);
		// 添加清除搜索历史项
		historyFooter = LayoutInflater.from(this).inflate(R.layout.adapter_search_tips, null);
		clearHistoryText = (TextView) historyFooter.findViewById(R.id.adapter_search_tips_tv_keyword);
		clearHistoryText.setText("清除搜索记录");
		clearHistoryText.setGravity(Gravity.CENTER_HORIZONTAL);
		clearHistoryText.setOnClickListener(new ClearHistoryClickListener(this));
		keywordListView.setDivider(null);
		keywordListView.addFooterView(historyFooter);
		keywordListView.setFooterDividersEnabled(false);
		/*--------------------------监听事件------------------------------*/
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		bindClick(backButton);
		bindClick(cancelButton);
		
		// On start the panel is filled from stored history without a network call, or from hot
		// words fetched from the server.
		if (hasSearchHistory()) {
			hotWordsText.setText("搜索记录");
			historyFooter.setVisibility(View.VISIBLE);
			
			showDataView(historyJson, 1);
		} else {
			hotWordsText.setText("热门搜索");
			historyFooter.setVisibility(View.GONE);
			
			loadHotWords();
		}
	}
	
	@Override
	protected void postDelayedInit() {
		// The base class's delayed init runs through SearchDelayRunnable after 1000 ms; the
		// Handler is bound to the calling thread's looper.
		new Handler().postDelayed(new SearchDelayRunnable(this), 1000);
	}
	
	/**
	 * This is assigned during construction, so it already exists when initView registers it.
	 */
	TextWatcher searchTextWatcher = new SearchTextWatcher(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_video_search_layout);
		initView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		searchInput.setText(searchTips.get(position).getSearchTip());
		// The cursor is placed at the end of the filled-in keyword.
		searchInput.setSelection(searchTips.get(position).getSearchTip().length());
		String searchTip = searchInput.getText().toString().trim();
		hintLayout.setVisibility(View.GONE);
		// A chosen keyword searches page 1 with 30 results per page.
		search(searchTip, 1, 30);
	}
	
	private void superPostDelayedInit() {
		super.postDelayedInit();
	}
}
