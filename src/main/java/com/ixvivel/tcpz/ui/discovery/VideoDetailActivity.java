package com.ixvivel.tcpz.ui.discovery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.libs.adapter.base.CommonAdapter;
import com.ixvivel.libs.adapter.base.ViewHolder;
import com.ixvivel.libs.codec.SignEncoder;
import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.utils.AppInfoUtil;
import com.ixvivel.libs.utils.ChannelUtil;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.BigImageViewer;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.utils.ScreenInfo;
import com.ixvivel.libs.utils.ValidateUtil;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.tcpz.BaseActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.ZanApplication;
import com.ixvivel.tcpz.bean.CommonSettings;
import com.ixvivel.tcpz.bean.VideoInfo;
import com.ixvivel.tcpz.bean.ad.ContentAdInfo;
import com.ixvivel.tcpz.bean.content.ContentInfo;
import com.ixvivel.tcpz.media.proxy.ProxyServer;
import com.ixvivel.tcpz.share.ShareManager;
import com.ixvivel.tcpz.ui.ActivityNavigator;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * 视频播放详情页
 * 
 */
@Instrumented
public class VideoDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

	/**
	 * Main player; initPlayer makes this activity its prepared, completion, error and info
	 * listener.
	 */
	IjkVideoView videoView;
	private IMediaPlayer player;
	ImageView backButton;// 返回按钮
	private ImageView shareButton;// 分享按钮
	private ImageView fullscreenButton;// 全屏按钮
	ImageView playButton;// 播放按钮
	private LinearLayout nextLayout;// 下一个布局

	private TextView endTitleView;// 结束标题
	private TextView nextTitleView;// 下一个标题
	SimpleDraweeView placeholderView;// 占位图像
	ImageView dimView;// 遮罩层
	TextView startTimeView;// 开始时间
	TextView endTimeView;// 结束时间
	SeekBar progressSeekBar;// 进度条
	RelativeLayout mediaControllerLayout;// 进度条控制布局
	LinearLayout progressBarLayout;// 进度条布局
	private RelativeLayout videoContainer;// 视频容器
	private RelativeLayout shareLayout;// 分享布局
	ProgressBar loadingBar;// 加载进度条
	private LinearLayout playOverLayout;// 播放结束布局
	private LinearLayout shareTextLayout;// 分享文字布局
	private RelativeLayout otherViewLayout;// 其他view的布局

	WebView webView;
	LinearLayout errorLayout;// 网络链接错误布局
	TextView errorInfoView;// 网络链接错误信息提示
	private ContentInfo nextVideo;
	/**
	 * Gates ad pause, resume and countdown handling; set from the ad reply in showDataView and
	 * from the hasAd argument of loadVideoPage.
	 */
	boolean adShowing;
	/**
	 * 0 for an image ad and 1 for a video ad, chosen by loadWebPage from the ad's show type.
	 */
	int adType;
	/**
	 * Exists only after initAdViews has inflated the ad stub, so onPause and onResume check it for
	 * null.
	 */
	IjkVideoView adVideoView;
	private SimpleDraweeView adPicView;// 广告相关
	private TextView adRemainTimeView;
	private ImageView adFullscreenButton;
	private ImageView adBackButton;
	private ViewStub adStub;
	private View adContainer;
	private View adView;
	ContentAdInfo adInfo;

	private PopupWindow redPacketPopup;// 红包弹出窗口
	private View redPacketView;// 红包视图
	private TextView redPacketText;// 红包内容

	boolean webError;// 网页加载出错
	private boolean pageStarted;// 网页开始加载
	String videoUrl;// 视频url
	private String videoId;// 视频id
	private int duration;// 持续时间
	private String type;// 类型
	private String coverUrl;// 图片url
	private String webUrl;
	private String tag;// 标签
	private String title;// 标题
	private Runnable progressRunnable;// 播放进度Runnable对象
	Runnable hideControlsRunnable;// 隐藏进度条Runnable对象
	long totalDuration;// 总持续时间
	private String loginGoalUrl;// 登录url
	String callbackType;// 回调类型
	private String contentType;// 内容类型

	private String pendingShareUrl;// 悬挂分享链接

	private GridView shareGrid;
	private ShareAdapter shareAdapter;
	private List<ShareItem> shareItems;
	private String shareChannel;
	private String shareLink;
	private String shareTitle;
	private String shareDetail;
	private String shareImg;
	/**
	 * Request codes handed to the login screen; onActivityResult matches them to reload the page,
	 * retry the share-info request or replay a share link that was blocked for lack of login.
	 */
	final int requestLogin = 100100;// 申请登录
	final int requestShareLogin = 100200;// 申请分享
	final int requestWebReload = 100300;// 申请重新加载
	/**
	 * Message codes for PlaybackHandler: msgPlayTick refreshes the play icon every 500 ms,
	 * msgBuffer ends the ad and starts the main video, msgAdCountdown ticks the ad counter once a
	 * second, and msgLoadPage calls loadWebPage.
	 */
	final int msgPlayTick = 100;// 播放刻度
	final int msgBuffer = 200;// 缓冲
	final int msgAdCountdown = 202;// 广告倒计时
	final int msgLoadPage = 204;// 加载页面
	final String protocolPrefix = "jkyprotocol://";
	/**
	 * Runs progressRunnable; initPlayer replaces this instance with a new Handler during initView,
	 * before anything is posted.
	 */
	Handler mainHandler = new Handler();
	Handler hideControlsHandler = new Handler();
	PlaybackHandler playbackHandler = new PlaybackHandler();
	private int retryCount = 0;
	/**
	 * Incremented by onInfo on each buffering start; two starts inside the 10-second reset window
	 * make onInfo call playVideo again.
	 */
	int bufferCount = 0;// 缓冲次数
	boolean playStarted = false;// 开始播放,第一次播放时为false
	private boolean fullscreen = false;// 全屏
	boolean completed = false;// 播放完毕
	boolean shareDialogShown = false;// 分享对话框展示
	boolean seeking = false;// 快进与快退
	private boolean resumedPlaying = false;// 恢复视频播放
	/**
	 * Playback position in milliseconds captured before pauses, shares and login dialogs;
	 * playVideo seeks back to it after an error, and onCompletion resets it to 0.
	 */
	long savedPosition = 0;
	private boolean shareFromItem = false;// 从item中分享
	/**
	 * Set to the tapped grid position in onItemClick and read by doShare through shareItems when
	 * shareFromItem is true.
	 */
	private int selectedShareIndex = -1;// 选中分享索引
	private boolean shareRequested = false;// 请求分享
	/**
	 * Boxed Boolean recording whether playback should resume once a dialog, share screen or login
	 * screen closes; compared both directly and with == true.
	 */
	Boolean wasPlaying = false;// 之前是否播放
	private boolean wasPlayingBeforeClick = false;// 在点击之前是否在播放,点击播放之前
	private boolean playError = false;
	boolean adVideoCompleted = false;
	private boolean adImageCompleted = false;
	/**
	 * Seconds left on an image ad, loaded from the ad's show duration and decremented once per
	 * msgAdCountdown tick.
	 */
	long adCountdown = 0;

	// 自动关闭红包弹窗
	Handler webHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message reaches this check; showRedPacketPopup sends what 0 five seconds after
			// showing the popup, so the popup closes itself unless the user already dismissed it.
			if (redPacketPopup != null && redPacketPopup.isShowing()) {
				redPacketPopup.dismiss();
			}
		}
	};

	/**
	 * Registered with ShareManager before each share dialog; on dismissal it clears
	 * shareDialogShown and resumes the video only if it was playing beforehand and has not
	 * finished.
	 */
	private ShareManager.OnDismissListener shareDismissListener = new ShareManager.OnDismissListener() {
		@Override
		public void onDismiss() {
			shareDialogShown = false;
			if (!completed && wasPlaying) {
				videoView.start();
			}
		}
	};

	/**
	 * Registered in onCreate for the action_share_success_for_tcpz broadcast and unregistered in
	 * onDestroy; each broadcast asks the server for a share reward through requestShareCallback.
	 */
	private final BroadcastReceiver shareSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestShareCallback();
		}
	};

	/**
	 * On a finger-down after playback has started, shows the controls and restarts the 3-second
	 * hide timer; returning false lets the video view still receive the touch.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && playStarted) {
				mediaControllerLayout.setVisibility(View.VISIBLE);
				progressBarLayout.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
				hideControlsHandler.removeCallbacks(hideControlsRunnable);
				hideControlsHandler.postDelayed(hideControlsRunnable, 3000);
			}
			return false;
		}
	};

	// 网页加载超时处理
	Handler webTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onPageStarted posts what 0 with a 30-second delay and onProgressChanged removes it
			// once progress passes 60, so this only fires for slow pages and just hides the
			// loading indicator.
			if (msg.what == 0 && pageStarted) {
				hideLoading();
			}
		}
	};

	/**
	 * Reads the video's identity, media URLs and duration (0 when absent) from the launching
	 * intent. requestAdInfo needs videoId, so it must run after these reads; its reply is what
	 * later starts the page and the video, and when id is missing no request is sent and onCreate
	 * loads the page directly.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		videoUrl = intent.getStringExtra("video_url");
		webUrl = intent.getStringExtra("web_url");
		coverUrl = intent.getStringExtra("video_cover");
		videoId = intent.getStringExtra("id");
		duration = intent.getIntExtra("duration", 0);
		tag = intent.getStringExtra("tag");
		type = intent.getStringExtra("type");
		title = intent.getStringExtra("title");
		requestAdInfo();
	}

	/**
	 * Click dispatcher for the views registered with bindClick and setClickListener, keyed by view
	 * id.
	 */
	@Override
	protected void onTitleClick(int viewId) {
		super.onTitleClick(viewId);
		switch (viewId) {
		case R.id.act_webview_error_btn:// 重新加载WebView
			// With no page loaded yet, reload would have nothing to repeat, so webUrl is loaded
			// instead, and only when the network is available.
			if (TextUtils.isEmpty(webView.getUrl())) {// 网页未加载
				if (NetworkUtil.getInstacne(VideoDetailActivity.this).isAvailable()) {
					WebviewInstrumentation.loadUrl(webView, webUrl);
				}
			} else {
				webView.reload();
			}
			break;
		case R.id.act_video_detail_iv_back:// 关闭
			exitActivity();
			break;
		case R.id.act_video_detail_iv_share:// 分享
			shareFromItem = false;
			shareRequested = true;
			shareVideo();
			break;
		case R.id.act_video_detail_iv_play:// 开始播放
			// onResume replays a play-button tap only when this is false, that is, when the video
			// was paused at the moment of the user's last tap.
			wasPlayingBeforeClick = videoView.isPlaying();
			playVideo(videoUrl);
			break;
		case R.id.act_video_detail_iv_fullscreen:// 全屏播放
			// When no next item is cached yet one is requested, so the full-screen end screen can
			// offer it.
			changeFullscreen();
			if (nextVideo == null) {
				requestNextVideo();
			}
			break;
		case R.id.act_video_detail_ll_next:// 下一个
			// Switches every per-video field to the cached next item; nextVideo is non-null here
			// because showEndState makes the next row visible only when nextVideo exists.
			videoId = nextVideo.getId();
			title = nextVideo.getTitle();
			videoUrl = nextVideo.getVideo_url();
			coverUrl = nextVideo.getVideo_cover();
			webUrl = nextVideo.getWeb_url();
			duration = nextVideo.getVideo_duration();
			// Clearing playStarted makes the following playVideo call load the new URL instead of
			// toggling pause on the current one.
			playStarted = false;
			mainHandler.removeCallbacks(progressRunnable);
			hideControlsHandler.removeCallbacks(hideControlsRunnable);
			// For type "-5" only the new video is played; other types also load its page, refetch
			// share info and go through loadVideoPage, or show the error layout when offline.
			if ("-5".equals(type)) {
				playVideo(videoUrl);
			} else {
				shareFromItem = true;
				shareRequested = false;
				WebviewInstrumentation.loadUrl(webView, webUrl);
				requestShareInfo(false);
				if (!NetworkUtil.getInstacne(VideoDetailActivity.this).isAvailable()) {
					errorLayout.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				} else {
					loadVideoPage(true);
				}
			}
			// The consumed item is dropped and a next item is requested for the video now showing.
			nextVideo = null;
			requestNextVideo();
			break;
		case R.id.ad_iv_back:
			exitActivity();
			break;
		case R.id.ad_iv_to_fullscreen:
			changeFullscreen();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives server replies routed by the id passed when each request was posted: 0 next video,
	 * 2 share info, 3 share reward, 4 ad info.
	 */
	@Override
	protected void showDataView(String data, int id) {
		super.showDataView(data, id);
		if (id == 0) {
			try {
				JSONObject jo = new JSONObject(data);
				// Only the first element of list becomes the next item; an empty or missing list
				// clears nextVideo, while a parse error leaves the previous value in place.
				org.json.JSONArray ja = jo.optJSONArray("list");
				if (ja != null && ja.length() > 0) {
					nextVideo = com.alibaba.fastjson.JSONObject.parseObject(ja.getString(0), ContentInfo.class);
				} else {
					nextVideo = null;
				}
			} catch (Exception e) {
			}
		} else if (id == 2) {// 请求分享
			parseVideoInfo(data);
		} else if (id == 3) {// 分享成功请求服务器获取红包
			// The ret field holds the reward amount as a string; 0 or a parse failure shows
			// nothing, and ret "0.5" shows the popup with 0.5.
			float packetMoney;
			try {
				com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(data);
				String ret = jo.getString("ret");
				packetMoney = ValidateUtil.string2float(ret);
				if (packetMoney == 0) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			showRedPacketPopup(packetMoney + "");
		} else if (id == 4) {// 广告信息
			LogUtil.e("AD  " + data);
			try {
				adInfo = com.alibaba.fastjson.JSONObject.parseObject(data, ContentAdInfo.class);
			} catch (Exception e) {
				adInfo = null;
			}
			// A parsed ad only marks the ad as pending; loadWebPage then checks its show type and
			// either plays it or starts the main video.
			if (adInfo != null) {
				adShowing = true;
				LogUtil.e("AD - YES");
			} else {
				adShowing = false;
				LogUtil.e("AD - NO");
			}
			loadWebPage();
		}
	}

	@Override
	protected void initTitle() {
		titleLayout.setVisibility(View.GONE);
	}

	/**
	 * Toggles between landscape full screen and portrait with a 220 dp video area. Both branches
	 * keep the screen on only while the video is playing, and a finished video shows the end
	 * screen in full screen but the paused layout in portrait; the ad's full-screen icon follows
	 * when the ad views exist.
	 */
	public void changeFullscreen() {
		fullscreen = !fullscreen;
		if (fullscreen) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (videoView.isPlaying()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			// Immersive flags hide both the status and navigation bars; leaving full screen
			// restores them with SYSTEM_UI_FLAG_VISIBLE.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			videoContainer.setLayoutParams(lp);
			fullscreenButton.setImageResource(R.drawable.ic_index_video_halfscreen);
			otherViewLayout.setVisibility(View.GONE);
			if (completed) {
				showEndState();
			}
			if (adFullscreenButton != null) {
				adFullscreenButton.setImageResource(R.drawable.ic_index_video_halfscreen);
			}
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (videoView.isPlaying()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Converts 220 dp to pixels with rounding: at density 3.0 this is 660.5, cast to 660.
			int height = (int) (getResources().getDisplayMetrics().density * 220.0F + 0.5F);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			videoContainer.setLayoutParams(lp);
			otherViewLayout.setVisibility(View.VISIBLE);
			fullscreenButton.setImageResource(R.drawable.ic_index_video_fullscreen);
			// Restarts the auto-hide timer; in portrait it only hides the controls while the video
			// is playing.
			hideControlsHandler.postDelayed(hideControlsRunnable, 3000);
			if (completed) {
				showPausedLayout();
			}
			if (adFullscreenButton != null) {
				adFullscreenButton.setImageResource(R.drawable.ic_index_video_fullscreen);
			}
		}
	}

	/**
	 * Binds views and click listeners, sets up the player, creates the two timing runnables,
	 * configures the WebView and fills the share grid. The runnables are created here, so seek and
	 * touch callbacks that post them depend on this running first.
	 */
	@Override
	protected void initView() {
		videoView = (IjkVideoView) findView(R.id.act_video_detail_vv_video);
		backButton = (ImageView) findView(R.id.act_video_detail_iv_back);
		shareButton = (ImageView) findView(R.id.act_video_detail_iv_share);
		fullscreenButton = (ImageView) findView(R.id.act_video_detail_iv_fullscreen);
		playButton = (ImageView) findView(R.id.act_video_detail_iv_play);
		placeholderView = (SimpleDraweeView) findView(R.id.act_video_detail_iv_placeholder);
		dimView = (ImageView) findView(R.id.act_video_detail_iv_dim);
		startTimeView = (TextView) findView(R.id.act_video_detail_tv_start_time);
		endTimeView = (TextView) findView(R.id.act_video_detail_tv_end_time);
		endTitleView = (TextView) findView(R.id.act_video_detial_tv_endtitle);
		nextTitleView = (TextView) findView(R.id.act_video_detial_tv_nexttitle);
		nextLayout = (LinearLayout) findView(R.id.act_video_detail_ll_next);
		progressSeekBar = (SeekBar) findView(R.id.act_video_detail_sb_progress);
		mediaControllerLayout = (RelativeLayout) findView(R.id.act_video_detail_rl_media_controller);
		progressBarLayout = (LinearLayout) findView(R.id.act_video_detail_ll_progressbar);
		videoContainer = (RelativeLayout) findView(R.id.act_video_detail_rl_video);
		otherViewLayout = (RelativeLayout) findView(R.id.act_video_detail_fl_otherview);
		shareLayout = (RelativeLayout) findView(R.id.act_video_detial_rl_share);
		loadingBar = (ProgressBar) findView(R.id.act_video_detail_pb_loading);
		shareTextLayout = (LinearLayout) findView(R.id.act_video_detial_ll_share_text);
		playOverLayout = (LinearLayout) findView(R.id.act_video_detial_play_over_layout);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playOverLayout.getLayoutParams();
		// The end-of-play panel is four fifths of the screen width, centred: on a 1080 px wide
		// screen it becomes 864 px.
		lp.width = ScreenInfo.getInstance(this).screenWidth * 4 / 5;
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		playOverLayout.setLayoutParams(lp);
		progressSeekBar.setOnSeekBarChangeListener(this);
		bindClick(backButton);
		bindClick(playButton);
		bindClick(fullscreenButton);
		bindClick(shareButton);
		bindClick(nextLayout);
		initPlayer();

		if ("-5".equals(type)) {
			fullscreenButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}

		// In full screen the controls hide unconditionally; in portrait they hide, together with
		// the back button and dim layer, only while playing, so a paused video keeps its controls.
		hideControlsRunnable = new Runnable() {
			@Override
			public void run() {
				if (fullscreen) {// 全屏
					mediaControllerLayout.setVisibility(View.GONE);
					progressBarLayout.setVisibility(View.GONE);
					playButton.setVisibility(View.GONE);
				} else {// 非全屏，正在播放
					if (videoView.isPlaying()) {
						mediaControllerLayout.setVisibility(View.GONE);
						progressBarLayout.setVisibility(View.GONE);
						playButton.setVisibility(View.GONE);
						backButton.setVisibility(View.GONE);
						dimView.setVisibility(View.GONE);
					}
				}
			}
		};
		// Reschedules itself every second until removed, updating both time labels and the 0–100
		// seek bar; updates are skipped while the user drags or after completion, but the ticking
		// continues.
		progressRunnable = new Runnable() {
			@Override
			public void run() {
				if (!seeking && completed != true) {
					totalDuration = videoView.getDuration();
					long position = videoView.getCurrentPosition();
					String playTime = formatTime(position);
					startTimeView.setText(playTime);
					endTimeView.setText(formatTime(totalDuration));
					if (totalDuration > 0) {
						// Position as a percentage: 45 000 ms of 180 000 ms gives 25. The guard
						// avoids dividing by zero before the duration is known.
						progressSeekBar.setProgress((int) (100 * position / totalDuration));
					}
				}
				mainHandler.postDelayed(progressRunnable, 1000);
			}
		};

		webView = (WebView) findView(R.id.activity_main_webview);
		errorLayout = (LinearLayout) findView(R.id.act_webview_error);
		errorInfoView = (TextView) findView(R.id.act_webview_errorinfo);
		setClickListener(R.id.act_webview_error_btn);
		initWebSettings();

		shareGrid = (GridView) findView(R.id.act_video_detail_gv_share);
		// The grid gets one column per recognised channel code in the app's share setting, so
		// "1:3" gives two columns.
		shareItems = setShareType(app.appSettings.getShare_video());
		shareGrid.setNumColumns(shareItems.size());
		shareAdapter = new ShareAdapter(this, shareItems);
		shareGrid.setAdapter(shareAdapter);
		shareGrid.setOnItemClickListener(this);

		if (!TextUtils.isEmpty(coverUrl)) {
			imageLoader.display(placeholderView, coverUrl);
		}
	}

	/**
	 * In full screen, back first returns to portrait, except for type "-5", which closes directly.
	 * Before closing, the progress ticker and hide timer are removed so neither keeps posting for
	 * a finishing activity.
	 */
	@Override
	protected void exitActivity() {
		if (fullscreen) {
			if ("-5".equals(type)) {
				mainHandler.removeCallbacks(progressRunnable);
				hideControlsHandler.removeCallbacks(hideControlsRunnable);
				super.exitActivity();
			} else {
				changeFullscreen();
			}
		} else {
			mainHandler.removeCallbacks(progressRunnable);
			hideControlsHandler.removeCallbacks(hideControlsRunnable);
			super.exitActivity();
		}
	}

	/**
	 * Writes session and app cookies for a fixed domain list plus any comma-separated domains from
	 * app settings, then flushes them with CookieSyncManager. User cookies are written only when
	 * logged in; app version, channel and the optional cookie info go to every domain. Any
	 * exception is caught and printed.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void syncCookies() {
		try {
			android.webkit.CookieSyncManager.createInstance(this);
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			try {
				// setAcceptThirdPartyCookies exists from API 21, hence the SDK_INT check above 20.
				if (android.os.Build.VERSION.SDK_INT > 20) {
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}
			} catch (Exception e) {
				LogUtil.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
			}

			ArrayList<String> domains = new ArrayList<String>();
			domains.add(".site-a.example");
			domains.add(".site-b.example");
			domains.add(".site-c.example");
			domains.add(".site-d.example");
			domains.add(".site-e.example");
			domains.add(".site-f.example");
			String domain_cookie_str = app.appSettings.getDomain_cookie();
			if (domain_cookie_str != null) {
				String[] domain_cookie = domain_cookie_str.split(",");
				if (domain_cookie != null && domain_cookie.length > 0) {
					for (int i = 0; i < domain_cookie.length; i++) {
						domains.add(domain_cookie[i]);
					}
				}
			}
			// Stays the literal "error" if building the token throws; the resulting text is
			// encoded by SignEncoder and then URL-encoded for the uc_userinfo cookie.
			String last_logined_time = "error";
			try {
				String loginedTime = dataManager.getStringData("last_logined_time_160", null);
				last_logined_time = "{\"token\":\"xht_" + app.userInfo.getXn().getUid() + "\",\"time\":\""
						+ loginedTime + "\"}";
			} catch (Exception e) {
			}

			String ucUserInfo = URLEncoder.encode(SignEncoder.encode(last_logined_time), "utf-8");

			int versionCode = AppInfoUtil.getCurrentVersionCode(this);
			String umengChanel = ChannelUtil.getUmengChanel(this);

			for (String domain : domains) {
				if (app.isLoggedIn) {
					// Under the cookie standard Max-Age=3600 takes precedence over the expires
					// date, so each of these cookies is set for one hour.
					cookieManager.setCookie(domain, "uid=" + app.userInfo.getCookies().getUid() + "; "
							+ "expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; " + "path=/; domain=" + domain);
					cookieManager.setCookie(domain, "openid=" + app.userInfo.getCookies().getOpenid() + "; "
							+ "expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; " + "path=/; domain=" + domain);
					cookieManager.setCookie(domain, "wechat_id=" + app.userInfo.getCookies().getWechat_id() + "; "
							+ "expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; " + "path=/; domain=" + domain);
					cookieManager.setCookie(domain, "uc_userinfo=" + ucUserInfo + "; "
							+ "expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; " + "path=/; domain=" + domain);
				}
				cookieManager.setCookie(domain, "app_version=" + versionCode + "; "
						+ "expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; " + "path=/; domain=" + domain);
				cookieManager.setCookie(domain, "app_channel=" + umengChanel + "; "
						+ "expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; " + "path=/; domain=" + domain);
				if (!TextUtils.isEmpty(app.appSettings.getCookie_info())) {
					cookieManager.setCookie(domain, "app_cookie_info=" + app.appSettings.getCookie_info() + "; "
							+ "expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; " + "path=/; domain=" + domain);
				}
			}
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for landscape; portrait and any other orientation value give false.
	 */
	public boolean isScreenChange() {
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	/**
	 * On return from a login or share screen, first resumes the video if it was playing and has
	 * not finished, then handles a successful login by request code. Each login branch resyncs
	 * cookies first so the next load or request carries the new session.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		shareDialogShown = false;// 分享对话框关闭
		// The pause before the conditional start leaves the video paused unless wasPlaying was
		// set.
		videoView.pause();
		if (!completed && wasPlaying == true) {
			videoView.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {// 登录返回
			if (requestCode == requestLogin) {// 返回重新加载页面
				syncCookies();
				// loginGoalUrl comes from a user/login protocol link; without one the current page
				// is loaded again.
				if (!TextUtils.isEmpty(loginGoalUrl)) {
					WebviewInstrumentation.loadUrl(webView, loginGoalUrl);
				} else {
					WebviewInstrumentation.loadUrl(webView, webView.getUrl());
				}
			} else if (requestCode == requestShareLogin) {// 分享登录返回
				syncCookies();
				requestShareInfo(true);
			} else if (requestCode == requestWebReload) {// 重新加载
				syncCookies();
				// Replays the share link that was blocked for lack of login, now that cookies
				// carry the session.
				handleUrl(webView, pendingShareUrl);
			}
		}
	}

	/**
	 * Marks the video finished, stops the ticker and shows the cover again; savedPosition returns
	 * to 0 so a later restart begins at the start.
	 */
	@Override
	public void onCompletion(IMediaPlayer mediaPlayer) {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		completed = true;
		playStarted = false;
		mainHandler.removeCallbacks(progressRunnable);
		imageLoader.display(placeholderView, coverUrl);
		savedPosition = 0;

		if (fullscreen == true) {
			showEndState();
		} else {
			showPausedLayout();
			// Portrait completion also resets the container to 220 dp, the same height
			// changeFullscreen uses for portrait.
			int height = (int) (getResources().getDisplayMetrics().density * 220.0F + 0.5F);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			videoContainer.setLayoutParams(lp);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// StrictMode permitAll removes the main-thread disk and network checks for this thread;
		// the receiver is registered before initView builds the views.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_video_detail_layout);

		if (Build.VERSION.SDK_INT >= 11) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		registerReceiver(shareSuccessReceiver, new IntentFilter("action_share_success_for_tcpz"));
		initView();
		if (!NetworkUtil.getInstacne(this).isAvailable()) {
			errorLayout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}

		// With no videoId, requestAdInfo sends nothing, so no ad reply will call loadWebPage; the
		// page and video are started here instead.
		if (TextUtils.isEmpty(videoId)) {
			loadWebPage();
		}
	}

	@Override
	protected void onDestroy() {
		// Asks the page to run window_close, removes all pending ticks and PlaybackHandler
		// messages, stops and releases the player, then unregisters the receiver, catching the
		// exception if it was not registered.
		super.onDestroy();
		WebviewInstrumentation.loadUrl(webView, "javascript: window_close()");
		mainHandler.removeCallbacks(progressRunnable);
		hideControlsHandler.removeCallbacks(hideControlsRunnable);
		playbackHandler.removeCallbacksAndMessages(null);
		videoView.stopPlayback();
		videoView.release(true);
		try {
			unregisterReceiver(shareSuccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 出错误处理 */
	@Override
	public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
		// Sets playError so the next play tap reloads the URL and seeks to savedPosition instead
		// of just resuming; returning true reports the error as handled to the player.
		loadingBar.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.ic_index_video_play);
		playError = true;
		mainHandler.removeCallbacks(progressRunnable);
		return true;
	}

	/** 缓冲处理 */
	@Override
	public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
		// Every buffering start is counted and every info event schedules a reset of the count 10
		// seconds later; a second buffering start inside that window shows a toast and calls
		// playVideo, which toggles the current play state, with the dim layer shown.
		if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
			bufferCount++;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				bufferCount = 0;
			}
		}, 10000);
		if (bufferCount >= 2) {
			showToast("网络不通畅，请稍后再继续播放");
			playVideo(videoUrl);
			loadingBar.setVisibility(View.GONE);
			dimView.setVisibility(View.VISIBLE);
			bufferCount = 0;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A grid tap shares straight to that channel: the index is stored and shareVideo runs,
		// fetching share info first when it is not cached.
		selectedShareIndex = position;
		shareFromItem = true;
		shareRequested = true;
		shareVideo();
	}

	@Override
	protected void onPause() {
		// Pauses the ad video or stops the image-ad countdown, records position and play state,
		// pauses the video and calls the WebView's onPause through reflection. resumedPlaying is
		// forced true when a share dialog caused the pause, so onResume restarts playback.
		if (adShowing && adType == 1 && !adVideoCompleted) {
			if (adVideoView != null) {
				adVideoView.pause();
			}
		}
		if (adShowing && adType == 0 && !adImageCompleted) {
			playbackHandler.removeMessages(msgAdCountdown);
			LogUtil.e("COUNTDOWN TIME!" + adCountdown);
		}
		savedPosition = videoView.getCurrentPosition();
		wasPlaying = videoView.isPlaying();
		if (shareDialogShown) { // 如果是因为分享跳出去的，那么就在下次回来后继续播放
			resumedPlaying = true;
		} else {
			resumedPlaying = videoView.isPlaying();
		}
		videoView.pause();
		hideControlsHandler.removeCallbacks(hideControlsRunnable);
		super.onPause();
		try {
			Method method = webView.getClass().getMethod("onPause");
			method.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(IMediaPlayer mediaPlayer) {
		mainHandler.post(progressRunnable);
		player = mediaPlayer;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Shows the time at the drag position: progress 25 on a 180 000 ms video gives 45 000 ms,
		// shown as 00:45.
		long duration = seekBar.getProgress() * videoView.getDuration() / 100;
		String time = formatTime(duration);
		startTimeView.setText(time);
	}

	@Override
	protected void onResume() {
		// Resumes the ad video or restarts the image countdown one second later, then either
		// replays a play-button tap to resume the main video or, for a finished video, stops the
		// player.
		super.onResume();
		if (adShowing && adType == 1 && !adVideoCompleted) {
			if (adVideoView != null) {
				adVideoView.start();
			}
		}
		if (adShowing && adType == 0 && !adImageCompleted) {
			if (adPicView != null) {
				playbackHandler.removeMessages(msgAdCountdown);
				playbackHandler.sendEmptyMessageDelayed(msgAdCountdown, 1000);
			}
		}

		LogUtil.d("ONRESUME!", (!completed) + ":" + playStarted + ":" + shareDialogShown + ":" + wasPlaying + ":"
				+ resumedPlaying);
		// Resumes only when playback had started, had not finished, was active (or interrupted by
		// a share) at pause time, and the last tap was not a pause.
		if (!completed && playStarted && resumedPlaying && !wasPlayingBeforeClick) {
			hideControlsHandler.postDelayed(hideControlsRunnable, 3000);
			playButton.performClick();
		} else if (completed) {// 如果已经结束了，那么把播放器停掉
			videoView.pause();
			videoView.stopPlayback();
		}

		try {
			Method method = webView.getClass().getMethod("onResume");
			method.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		hideControlsHandler.removeCallbacks(hideControlsRunnable);
		seeking = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideControlsHandler.removeCallbacks(hideControlsRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		bufferCount = 0;
		seeking = false;
		videoView.getDuration();
		// Progress 50 on a 120 000 ms video gives 60 000 ms.
		long duration = seekBar.getProgress() * videoView.getDuration() / 100;
		if (completed) {
			playVideo(videoUrl);
			videoView.seekTo((int) duration);
			videoView.start();
		} else {
			videoView.seekTo((int) duration);
			videoView.start();
		}
		playButton.setImageResource(R.drawable.ic_index_video_pause);
		hideControlsHandler.postDelayed(hideControlsRunnable, 3000);
	}

	/** 根据 share_video 字段返回对应的分享项 */
	public List<ShareItem> setShareType(String share) {
		// An empty setting yields all four channels; otherwise the colon-separated codes are kept
		// in their order, unknown codes are dropped and repeated codes repeat, so "3:1:9" gives
		// codes 3 then 1.
		List<ShareItem> items = new ArrayList<VideoDetailActivity.ShareItem>();
		if (TextUtils.isEmpty(share)) {
			items.add(new ShareItem("1", R.drawable.ic_video_wechat));
			items.add(new ShareItem("2", R.drawable.ic_video_wxcircle));
			items.add(new ShareItem("3", R.drawable.ic_video_qq));
			items.add(new ShareItem("4", R.drawable.ic_video_qqzone));
		} else {
			String[] share_type = share.split(":");
			if (share_type != null) {
				for (String s : share_type) {
					switch (s) {
					case "1":
						items.add(new ShareItem(s, R.drawable.ic_video_wechat));
						break;
					case "2":
						items.add(new ShareItem(s, R.drawable.ic_video_wxcircle));
						break;
					case "3":
						items.add(new ShareItem(s, R.drawable.ic_video_qq));
						break;
					case "4":
						items.add(new ShareItem(s, R.drawable.ic_video_qqzone));
						break;
					default:
						break;
					}
				}
			}
		}

		return items;
	}

	/**
	 * Formats milliseconds as mm:ss, or h:mm:ss from one hour up: 65 000 ms gives 01:05 and 3 725
	 * 000 ms gives 1:02:05; sub-second remainders are truncated.
	 */
	private String formatTime(long time) {
		int total = (int) (time / 1000);
		int seconds = total % 60;
		int minutes = (total / 60) % 60;
		int hours = total / 3600;

		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.getDefault());
		sb.setLength(0);

		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Stops and releases the main player and shows the ad layer with either a video ad (type 1) or
	 * an image ad (type 0), then starts the countdown. Both completion and error of a video ad
	 * send msgBuffer, so a failing ad still hands over to the main video; image ads send it when
	 * the countdown reaches zero.
	 */
	final void playAd(int type, String adUrl, final String link) {

		LogUtil.e("YES play AD - adType :" + type + " adUrl : " + adUrl + " extUrl : " + link);

		videoView.setRender(IjkVideoView.RENDER_NONE);
		dimView.setVisibility(View.GONE);
		placeholderView.setVisibility(View.GONE);
		mediaControllerLayout.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);
		videoView.pause();
		videoView.release(true);

		if (type == 1) {
			adPicView.setVisibility(View.GONE);
			adVideoView.setVisibility(View.VISIBLE);
			adVideoCompleted = false;
			// The ad video plays from the URL returned by the app's ProxyServer rather than from
			// adUrl directly.
			String proxyUrl = getVideoProxy().getProxyUrl(adUrl);
			adVideoView.toggleRender();
			adVideoView.setVideoPath(proxyUrl);
			adVideoView.start();
			adVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(IMediaPlayer mp) {
					adVideoCompleted = true;
					playbackHandler.sendEmptyMessage(msgBuffer);
				}
			});
			adVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					adVideoCompleted = true;
					playbackHandler.sendEmptyMessage(msgBuffer);
					return true;
				}
			});
		} else if (type == 0) {
			adVideoView.setVisibility(View.GONE);
			adImageCompleted = false;
			adPicView.setImageURI(Uri.parse(adUrl));
			adPicView.setVisibility(View.VISIBLE);
		}
		// The first countdown tick is sent at once; for video ads it reschedules itself every
		// second, for image ads it decrements adCountdown first.
		playbackHandler.sendEmptyMessage(msgAdCountdown);

		// Tapping the ad opens its link in the in-app web screen; an empty link does nothing.
		adView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(link)) {
					ActivityNavigator.toAppWebActivity(VideoDetailActivity.this, link, null);
				}
			}
		});
	}

	/** 修改userAgent,添加版本号 */
	private void appendUserAgent(WebSettings settings) {
		// Appends a marker with the version code, so version 57 adds " zhjky_tcpz_57 safari
		// webkit;" to the default agent string.
		String currentUA = settings.getUserAgentString();
		int versionCode = AppInfoUtil.getCurrentVersionCode(this);
		settings.setUserAgentString(currentUA + " zhjky_tcpz_" + versionCode + " safari webkit;");
	}

	/**
	 * Clears completion, shows the playing layout and runs loadWebPage with adShowing set from
	 * hasAd; adInfo is not requested again, so the earlier ad reply decides whether an ad plays.
	 */
	private void loadVideoPage(boolean hasAd) {
		adShowing = hasAd;
		completed = false;
		showPlayingLayout();
		loadWebPage();
	}

	/** 根据url当前网址特殊处理 */
	private boolean handleUrl(WebView webView, String url) {
		boolean hasHandled = false;
		LogUtil.e("url = " + url);
		if (url.startsWith(protocolPrefix)) {
			String path = url.substring(protocolPrefix.length());
			if (path.startsWith("user/login")) {// 登录
				if (path.contains("goal_url")) {
					try {
						loginGoalUrl = URLDecoder.decode(path.substring(path.indexOf("goal_url") + 9), "utf-8");
					} catch (UnsupportedEncodingException e) {
						loginGoalUrl = null;
						e.printStackTrace();
					}
				} else {
					loginGoalUrl = null;
				}
				ActivityNavigator.toPhoneLogin(this, requestLogin);
				hasHandled = true;
			} else if (path.startsWith("share")) {// 分享
				shareFromItem = false;
				shareRequested = true;

				try {
					path = URLDecoder.decode(path, "utf-8");
					LogUtil.i("url:" + path);
					// After decoding, everything after the first ? must parse as a JSON object
					// with code, share, link, token and the other share fields.
					path = path.substring(path.indexOf("?") + 1);
					JSONObject jsonObject = new JSONObject(path);
					if ("success".equals(jsonObject.optString("code"))) {
						// A share flagged check_login needs a session: playback pauses, the URL is
						// kept in pendingShareUrl, and logging in from the dialog returns through
						// requestWebReload to replay it.
						if (jsonObject.optBoolean("check_login") && !app.isLoggedIn) {// 没登录
							if (videoView.isPlaying()) {
								wasPlaying = true;
							} else {
								wasPlaying = false;
							}
							videoView.pause();
							pendingShareUrl = url;
							savedPosition = videoView.getCurrentPosition();
							DialogUtil.showDialog(this, null, "登录后才可分享哦", "登录", "注册", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ActivityNavigator.toPhoneLogin(VideoDetailActivity.this, requestWebReload);
								}
							}, true, false, true, false, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (!completed && wasPlaying) {
										videoView.start();
									}
								}
							});
							hasHandled = true;
							return hasHandled;
						}

						String share = jsonObject.optString("share");
						String link = jsonObject.optString("link");
						String token = jsonObject.optString("token");
						callbackType = jsonObject.optString("callback_type");
						contentType = jsonObject.optString("content_type");
						LogUtil.i("callback_type = " + callbackType);
						LogUtil.i("content_type = " + contentType);

						String appid = app.appSettings.getAppid();
						LogUtil.i("video share appid = " + appid);
						if (!TextUtils.isEmpty(appid)) {
							ShareConfig.getInstance(app).setWXAppid(appid);
						}

						List<String> imageurls = null;
						try {
							imageurls = JSONArray.parseArray(jsonObject.getString("imageurls"), String.class);
						} catch (Exception e) {
						}

						ShareManager shareManager = ShareManager.getInstance();
						shareManager.setDismissListener(shareDismissListener);
						// The shared link is the link field followed directly by the token field.
						shareManager.setShareType(share).showShareDialogSell(this, link + token,
								jsonObject.optString("title"), jsonObject.optString("intro"),
								jsonObject.optString("image"), imageurls);
						wasPlaying = videoView.isPlaying();
						shareDialogShown = true;

						videoView.pause();
					} else {
						showToast("分享信息获取失败");
					}
				} catch (Exception e) {
					showToast("分享信息获取失败");
					e.printStackTrace();
				}

				hasHandled = true;
			} else if (path.startsWith("start_cache")) {// 缓存
				showToast("satrtDownload");
				hasHandled = true;
			} else if (path.startsWith("newvideo")) {// 新视频
				try {
					// Unlike the share branch, the query is cut off before decoding; its JSON
					// replaces every per-video field, and loadVideoPage(true) restarts the page
					// and video with the ad flag set.
					path = path.substring(path.indexOf("?") + 1);
					LogUtil.i("data1 = " + path);
					path = URLDecoder.decode(path, "utf-8");
					LogUtil.i("data2 = " + path);
					JSONObject jo = new JSONObject(path);
					videoUrl = jo.optString("videourl");
					coverUrl = jo.optString("imageurl");
					title = jo.optString("title");
					webUrl = jo.optString("weburl");
					videoId = jo.optString("id");
					duration = jo.optInt("video_duration");
					shareRequested = false;
					WebviewInstrumentation.loadUrl(this.webView, webUrl);
					requestShareInfo(false);
					playStarted = false;
					mainHandler.removeCallbacks(progressRunnable);
					hideControlsHandler.removeCallbacks(hideControlsRunnable);
					loadVideoPage(true);
				} catch (Exception e) {
				}
				hasHandled = true;
			} else if (path.startsWith("img_to_big")) {// 图片变大
				// The query after ? is decoded with the platform default charset and passed to
				// BigImageViewer.
				path = path.substring(path.indexOf("?") + 1);
				path = URLDecoder.decode(path);
				new BigImageViewer(this, path);
				hasHandled = true;
			} else if (path.startsWith("kefu")) {// 客服
				hasHandled = true;
			} else if (path.startsWith("clipboard")) {// 粘贴板
				try {
					path = path.substring(path.indexOf("?") + 1);
					ValidateUtil.copyTOClipboard(this, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				hasHandled = true;
			}
		} else if (url.startsWith("tel:")) {// 电话
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			hasHandled = true;
		} else if (url.startsWith("sms:")) {// 发短信
			try {
				// Rewrites sms:123 to smsto:123 for an ACTION_SENDTO intent.
				String u = "smsto:" + url.substring(url.indexOf("sms:") + 4);
				Uri uri = Uri.parse(u);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hasHandled = true;
		}

		return hasHandled;
	}

	private String formatSeconds(long time) {
		// Returns the total whole seconds as a decimal string, so 15 900 ms gives "15"; used for
		// the ad countdown and the reported ad play time.
		int total = (int) (time / 1000);
		int seconds = total % 60;
		int minutes = (total / 60) % 60;
		int hours = total / 3600;

		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.getDefault());
		sb.setLength(0);
		return formatter.format("%d", total).toString();
	}

	private void requestShareInfo(boolean force) {
		// Posts the share-info request (reply id 2) when sharing needs no login or the user is
		// logged in, and only with a videoId; it returns early while requestFlags[2] is set. When
		// login is required but missing, force sends the user to login with requestShareLogin,
		// whose result calls this again.
		if (requestFlags[2] == true) {
			return;
		}
		// 请求分享信息
		if (!app.appSettings.isVideo_share_need_login() || app.isLoggedIn) {
			if (!TextUtils.isEmpty(videoId)) {
				requestFlags[2] = true;
				RequestParams params = new RequestParams();
				showLoading();
				params.put("id", videoId);
				params.put("content_type", "video");
				if (app.isLoggedIn) {
					params.put("uid", app.userInfo.getUid());
				}
				params = HttpHelper.customSignRequestParamsTCPZ(params);
				HttpHelper.postCustomFixedParams(app.dataCache.getIndexArticleShareInfoUrl(), params, 2, this);
			}
		} else if (force) {
			ActivityNavigator.toPhoneLogin(this, requestShareLogin);
		}
	}

	/** 播放或暂停视频 */
	private void playVideo(String videoUrl) {
		// Offline (except type "-5") only shows a toast; after playback has started a tap toggles
		// pause and resume, reloading at savedPosition if an error occurred; otherwise the URL is
		// loaded and started from the beginning.
		if (!NetworkUtil.getInstacne(this).isConnected() && !"-5".equals(type)) {
			loadingBar.setVisibility(View.GONE);
			showToast("请检查网络设置");
		} else if (playStarted) {
			if (videoView.isPlaying()) {
				playButton.setImageResource(R.drawable.ic_index_video_play);
				dimView.setVisibility(View.VISIBLE);
				videoView.pause();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				if (playError) {
					placeholderView.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
					// Restores the bar from the saved position: 30 000 ms of 120 000 ms gives 25.
					int progress = (int) ((((float) savedPosition) / totalDuration) * 100);
					progressSeekBar.setProgress(progress);
					progressSeekBar.setMax(100);
					videoView.toggleRender();
					videoView.setVideoPath(videoUrl);
					videoView.seekTo((int) savedPosition);
					videoView.start();
					playError = false;
				} else {
					playButton.setImageResource(R.drawable.ic_index_video_pause);
					videoView.start();
					dimView.setVisibility(View.GONE);
				}
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			placeholderView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			hideControlsHandler.removeCallbacks(hideControlsRunnable);
			hideControlsHandler.postDelayed(hideControlsRunnable, 3000);
		} else {
			placeholderView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			videoView.toggleRender();
			videoView.setVideoPath(videoUrl);
			videoView.start();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			showPlayingLayout();
			playButton.setImageResource(R.drawable.ic_index_video_pause);
			playStarted = true;
			completed = false;
			hideControlsHandler.removeCallbacks(hideControlsRunnable);
			// The hide runnable runs at once rather than after 3 seconds; in full screen this
			// hides the controls immediately.
			hideControlsHandler.post(hideControlsRunnable);
		}
	}

	private void showRedPacketPopup(String packetMoney) {
		// Builds the popup once and reuses it; each call sets the text, for example 分享获得 and +0.5
		// on two lines, and shows it centred unless the activity is finishing, scheduling
		// dismissal after 5 seconds.
		if (redPacketPopup == null) {
			redPacketView = inflater.inflate(R.layout.layout_popupwindow_share_red_packet, null);
			redPacketPopup = new PopupWindow(redPacketView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			redPacketText = (TextView) redPacketView.findViewById(R.id.layout_popupwindow_red_packet_tv);
			redPacketPopup.setFocusable(true);
			redPacketPopup.setOutsideTouchable(true);
			redPacketPopup.setBackgroundDrawable(new BitmapDrawable());
			redPacketPopup.setAnimationStyle(R.style.popwin_red_packet_anim_style);
		}
		redPacketText.setText("分享获得\n+" + packetMoney);
		if (!isFinishing()) {
			redPacketPopup.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
			webHandler.sendEmptyMessageDelayed(0, 5000L);
		}
	}

	private void parseVideoInfo(String data) {
		// Caches the share fields from the share-info reply; doShare runs only when the reply
		// answers an explicit share request, because loadWebPage and the next-video paths clear
		// shareRequested before their prefetch.
		VideoInfo videoInfo = com.alibaba.fastjson.JSONObject.parseObject(data, VideoInfo.class);
		shareLink = videoInfo.getLink();
		shareTitle = videoInfo.getTitle();
		shareDetail = videoInfo.getDetail();
		shareImg = videoInfo.getImg();
		contentType = videoInfo.getContent_type();
		callbackType = videoInfo.getCallback_type();
		if (shareRequested) {
			doShare();
		}
	}

	/** 加载网页，WiFi 下直接播放（有广告先播广告），否则提示流量 */
	private void loadWebPage() {
		// Both branches load the page and prefetch share info. On WiFi an ad with show type img or
		// video plays first and otherwise the video starts at once; on any other connection the
		// video waits for the user to confirm in the mobile-data dialog, and no ad is shown on
		// that path.
		if (NetworkUtil.getInstacne(this).getType() == ConnectivityManager.TYPE_WIFI) {
			WebviewInstrumentation.loadUrl(webView, webUrl);
			shareRequested = false;
			requestShareInfo(false);
			if (adShowing && adInfo != null && ("img".equals(adInfo.getShowType()) || "video".equals(adInfo.getShowType()))) {
				initAdViews();
				if ("img".equals(adInfo.getShowType())) {
					adType = 0;
					// Integer.parseInt throws on a non-numeric duration string, so the show
					// duration must be whole seconds.
					adCountdown = Integer.parseInt(adInfo.getShowDuration());
					playAd(0, adInfo.getImgUrl(), adInfo.getLinkUrl());
				} else if ("video".equals(adInfo.getShowType())) {
					adType = 1;
					playAd(1, adInfo.getVideoUrl(), adInfo.getLinkUrl());
				}
			} else {
				LogUtil.e(videoUrl);
				wasPlaying = true;
				playVideo(videoUrl);
			}
		} else {
			WebviewInstrumentation.loadUrl(webView, webUrl);
			shareRequested = false;
			requestShareInfo(false);
			DialogUtil.showDialog(this, "您当前正在使用移动网络，播放视频将消耗流量", "播放", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wasPlaying = true;
					playVideo(videoUrl);
				}
			});
		}
	}

	private ProxyServer getVideoProxy() {
		return ZanApplication.getProxy(this);
	}

	final void initAdViews() {
		// Inflates the ad stub only on the first call and keeps references to its views; later
		// calls reuse them and only rebind the back and full-screen clicks.
		adStub = (ViewStub) findView(R.id.act_video_detail_stub_ad);
		if (adContainer == null) {
			adContainer = adStub.inflate();
			adVideoView = (IjkVideoView) adContainer.findViewById(R.id.ad_ijv_video);
			adVideoView.setMediaBufferingIndicator(loadingBar);
			adVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
			adPicView = (SimpleDraweeView) adContainer.findViewById(R.id.ad_iv_pic);
			adRemainTimeView = (TextView) adContainer.findViewById(R.id.ad_tv_remain_time);
			adFullscreenButton = (ImageView) adContainer.findViewById(R.id.ad_iv_to_fullscreen);
			adBackButton = (ImageView) adContainer.findViewById(R.id.ad_iv_back);
			// Looked up from the activity rather than the inflated container, so ad_view must be
			// present once the stub is inflated.
			adView = findViewById(R.id.ad_view);
		}
		bindClick(adFullscreenButton);
		bindClick(adBackButton);
	}

	private void initPlayer() {
		// Makes this activity the listener for prepare, completion, error and info, uses the
		// loading bar as buffering indicator, and starts the 500 ms play-icon ticker, which runs
		// until onDestroy clears PlaybackHandler's messages.
		new MediaController(this).setAnchorView(videoView);
		videoView.setOnTouchListener(touchListener);
		mainHandler = new Handler();
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setMediaBufferingIndicator(loadingBar);
		videoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
		videoView.setOnInfoListener(this);
		playbackHandler.sendEmptyMessage(msgPlayTick);
	}

	private void requestAdInfo() {
		// Sends the ad request once per activity (flag 4) and only with a videoId; its reply
		// arrives as id 4 in showDataView.
		if (!requestFlags[4] && !TextUtils.isEmpty(videoId)) {
			requestFlags[4] = true;
			RequestParams params = new RequestParams();
			params.put("id", videoId);
			params = HttpHelper.customSignRequestParamsTCPZ(params);
			HttpHelper.postCustomFixedParams(app.dataCache.getAdInfo(), params, 4, this);
		}
	}

	private void reportAdRead() {
		// Reports one ad view (flag 5) with the ad id, video id and device uuid; it is reached
		// only after an ad ends, so adInfo is set. play_time is the image show duration or the ad
		// video length in whole seconds and is left out when it is "0".
		if (!requestFlags[5] && !TextUtils.isEmpty(videoId)) {
			requestFlags[5] = true;
			RequestParams params = new RequestParams();
			params.put("ad_id", adInfo.getId());
			params.put("art_id", videoId);
			String playTime = "0";
			if (adType == 0) {
				playTime = adInfo.getShowDuration();
			}
			if (adType == 1) {
				playTime = formatSeconds(adVideoView.getDuration());
			}
			if (!"0".equals(playTime)) {
				params.put("play_time", playTime);
			}
			if (app.isLoggedIn) {
				params.put("uid", app.userInfo.getUid());
			}
			params.put("uuid", app.uuid);
			params = HttpHelper.customSignRequestParamsTCPZ(params);
			LogUtil.e("param is read ? " + params);
			HttpHelper.postCustomFixedParams(app.dataCache.getAdRead(), params, 5, this);
		}
	}

	final void requestShareCallback() {
		// After a share-success broadcast, asks the server once per activity (flag 3) for a
		// reward, sending the channel ShareManager last recorded as clicked; the reply, id 3, may
		// show the red-packet popup.
		if (!TextUtils.isEmpty(videoId) && !requestFlags[3]) {
			requestFlags[3] = true;
			showLoading();
			RequestParams params = new RequestParams();
			params.put("id", videoId);
			if (!TextUtils.isEmpty(contentType)) {
				params.put("content_type", contentType);
			}
			if (app.isLoggedIn) {
				params.put("uid", app.userInfo.getUid());
			}
			params.put("type", ShareManager.getInstance().getClickShareType());
			params = HttpHelper.customSignRequestParamsTCPZ(params);
			HttpHelper.postCustomFixedParams(app.dataCache.getIndexArticleShareCallBackUrl(), params, 3, this);
		}
	}

	private void requestNextVideo() {
		// Requests the item after videoId in category type (reply id 0); skipped when either value
		// is empty or flag 0 is set.
		if (!requestFlags[0] && !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(type)) {
			requestFlags[0] = true;
			RequestParams params = new RequestParams();
			showLoading();
			LogUtil.i("type = " + type);
			params.put("cid", type);
			params.put("id", videoId);
			if (app.isLoggedIn) {
				params.put("uid", app.userInfo.getUid());
			}
			params = HttpHelper.customSignRequestParamsTCPZ(params);
			HttpHelper.postCustomFixedParams(app.dataCache.getNextVideoDetailUrl(), params, 0, this);
		}
	}

	private void shareVideo() {
		// Shares at once when all four share fields are cached; otherwise fetches them with force,
		// so a missing login leads to the login screen, and parseVideoInfo completes the share
		// while shareRequested is still true.
		if (!TextUtils.isEmpty(shareLink) && !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareDetail)
				&& !TextUtils.isEmpty(shareImg)) {
			doShare();
		} else {
			requestShareInfo(true);
		}
	}

	private void doShare() {
		// Pauses and records playback, sets ShareManager's channel list from the stored common
		// settings (default "1:2:3:4:5:6") and the WeChat app id when present, then either shares
		// straight to the tapped grid channel or opens the full share dialog.
		wasPlaying = videoView.isPlaying();
		videoView.pause();
		savedPosition = videoView.getCurrentPosition();
		String settingData = dataManager.getStringData("common_setting_data", "");
		ShareManager shareManager = ShareManager.getInstance();
		shareManager.setDismissListener(shareDismissListener);
		if (!TextUtils.isEmpty(settingData)) {
			CommonSettings settings = com.alibaba.fastjson.JSONObject.parseObject(settingData, CommonSettings.class);
			if (TextUtils.isEmpty(settings.getShare_video())) {
				shareManager.setShareType("1:2:3:4:5:6");
			} else {
				shareManager.setShareType(settings.getShare_video());
			}
			shareManager.toastText("已复制视频链接");
			String appid = settings.getAppid();
			if (!TextUtils.isEmpty(appid)) {
				ShareConfig.getInstance(app).setWXAppid(appid);
			}
		} else {
			shareManager.setShareType("1:2:3:4:5:6");
		}
		if (shareFromItem) {
			// Grid codes map to share calls: 1 and 2 use wxShare with scene 0 or 1, 3 and 4 use
			// QQShare with 0 or 1; shareChannel records the choice.
			switch (shareItems.get(selectedShareIndex).channel) {
			case "1":
				shareChannel = "wechat";
				ShareManager.getInstance().wxShare(this, 0, shareLink, shareTitle, shareDetail, shareImg);
				break;
			case "2":
				shareChannel = "wechat_moments";
				ShareManager.getInstance().wxShare(this, 1, shareLink, shareTitle, shareDetail, shareImg);
				break;
			case "3":
				shareChannel = "qq";
				ShareManager.getInstance().QQShare(this, 0, shareLink, shareTitle, shareDetail, shareImg);
				break;
			case "4":
				shareChannel = "qqzone";
				ShareManager.getInstance().QQShare(this, 1, shareLink, shareTitle, shareDetail, shareImg);
				break;
			default:
				break;
			}
		} else {
			shareManager.showShareDialog(this, shareLink, shareTitle, shareDetail, shareImg);
			// Only the dialog path sets shareDialogShown, so onPause keeps playback resumable and
			// the dismiss listener restarts it.
			shareDialogShown = true;
		}
	}

	private void showPlayingLayout() {
		// Active-playback layout: play button hidden, progress and controls shown, share button
		// shown except for type "-5".
		playButton.setVisibility(View.GONE);
		backButton.setImageResource(R.drawable.ic_index_video_back);
		backButton.setVisibility(View.VISIBLE);
		shareLayout.setVisibility(View.GONE);
		if ("-5".equals(type)) {
			shareButton.setVisibility(View.GONE);
		} else {
			shareButton.setVisibility(View.VISIBLE);
		}
		progressBarLayout.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.ic_index_video_pause);
		mediaControllerLayout.setVisibility(View.VISIBLE);
	}

	private void showPausedLayout() {
		// Paused or finished portrait layout: cover, dim layer, play icon and progress shown, with
		// the auto-hide timer cancelled so they stay visible.
		playButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.ic_index_video_back);
		backButton.setVisibility(View.VISIBLE);
		shareLayout.setVisibility(View.GONE);
		shareButton.setVisibility("-5".equals(type) ? View.GONE : View.VISIBLE);
		progressBarLayout.setVisibility(View.VISIBLE);
		dimView.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.ic_index_video_play);
		placeholderView.setVisibility(View.VISIBLE);
		hideControlsHandler.removeCallbacks(hideControlsRunnable);

		mediaControllerLayout.setVisibility(View.VISIBLE);
		progressBarLayout.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
	}

	private void showEndState() {
		// Full-screen end screen: close icon, share panel over the dim layer and cover, progress
		// hidden, and the next row shown only when nextVideo is cached. For type "-5" the share
		// grid and text become invisible and the play button stays available.
		playButton.setVisibility(View.GONE);
		backButton.setImageResource(R.drawable.ic_index_video_close);
		backButton.setVisibility(View.VISIBLE);// 返回按钮
		if ("-5".equals(type)) {
			shareGrid.setVisibility(View.INVISIBLE);
			shareTextLayout.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.VISIBLE);// 显示播放按钮
		}
		shareLayout.setVisibility(View.VISIBLE);
		progressBarLayout.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		dimView.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.ic_index_video_play);
		placeholderView.setVisibility(View.VISIBLE);
		hideControlsHandler.removeCallbacks(hideControlsRunnable);

		mediaControllerLayout.setVisibility(View.VISIBLE);
		progressBarLayout.setVisibility(View.GONE);
		endTitleView.setText(title);

		if (nextVideo != null) {
			nextLayout.setVisibility(View.VISIBLE);
			nextTitleView.setText(nextVideo.getTitle());
		} else {
			nextLayout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	private void initWebSettings() {
		// Enables JavaScript, file access, zoom, plugins, databases, DOM storage and geolocation
		// with its database in the app's private database directory, then installs the clients,
		// download listener and the jkyjs bridge, and finally updates the user agent and cookies
		// before any page loads.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// js交互
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		/*
		 * 设置地理定位的参数
		 */
		settings.setDatabaseEnabled(true);

		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

		// 启用地理定位
		settings.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		settings.setGeolocationDatabasePath(dir);

		// 启用DOM存储
		settings.setDomStorageEnabled(true);

		bindWebViewClient();
		bindChromeClient();
		bindDownloadListener();

		// Page scripts reach JsBridge as window.jkyjs; on newer platform versions only
		// @JavascriptInterface methods are callable.
		webView.addJavascriptInterface(new JsBridge(), "jkyjs");
		appendUserAgent(settings);
		syncCookies();
	}

	private void bindWebViewClient() {
		webView.setWebViewClient(new VideoWebViewClient());
	}

	private void bindChromeClient() {
		webView.setWebChromeClient(new VideoWebChromeClient());
	}

	@Instrumented
	class VideoWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoading();
			LogUtil.i("onPageStarted url=" + url);
			pageStarted = true;
			// Removed by onProgressChanged once progress passes 60; otherwise webTimeoutHandler
			// hides the loading indicator after 30 seconds.
			webTimeoutHandler.sendEmptyMessageDelayed(0, 30000);
			// Cleared here so onProgressChanged can reveal the WebView for the new page.
			webError = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.e("onReceivedError：" + description);
			hideLoading();
			webError = true;
			errorInfoView.setText("网络出错，请检查网络设置");
			errorLayout.setVisibility(View.VISIBLE);
			// The WebView stays hidden until a later load passes 60 percent without error; the
			// retry button in errorLayout loads or reloads the page.
			webView.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.e("shouldOverrideUrlLoading = " + url);
			// Empty or blank URLs show the no-data message; curpageload links load their decoded
			// target in this WebView; other links go through handleUrl and, if not taken, open in
			// a separate in-app web screen.
			if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
				webError = true;
				errorInfoView.setText("暂无数据");
				errorLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			} else if (url.startsWith("jkyprotocol://curpageload")) {
				// 用于当前网页重新加载某个链接
				url = url.substring(url.indexOf("?") + 1);
				LogUtil.i("shouldOverrideUrlLoading loadUrl1 = " + url);
				try {
					url = URLDecoder.decode(url, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtil.i("shouldOverrideUrlLoading loadUrl2 = " + url);
				WebviewInstrumentation.loadUrl(view, url);
			} else if (!handleUrl(view, url)) {
				ActivityNavigator.toAppWebActivity(VideoDetailActivity.this, url, null);
			}
			return true;
		}
	}

	@SuppressLint("NewApi")
	public class VideoWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// The permission decision is left to DialogUtil with the callback; the base method is
			// still called afterwards.
			DialogUtil.askGeolocation(VideoDetailActivity.this, origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Alert messages are URL-encoded JSON with msg and btn; on success the video pauses
			// and a one-button dialog confirms the result. Any other message falls back to the
			// default alert.
			LogUtil.i("message = " + message);
			if (videoView.isPlaying()) {
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}
			try {
				message = URLDecoder.decode(message, "utf-8");
				JSONObject jsonObject = new JSONObject(message);
				String msg = jsonObject.optString("msg");
				String btn = jsonObject.optString("btn");
				videoView.pause();
				DialogUtil.showDialog(VideoDetailActivity.this, null, msg, btn, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.confirm();
					}
				}, false);
				return true;
			} catch (Exception e) {
			}
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Confirm messages carry msg, btn_ok and btn_cancel; the button confirms and
			// cancelling the dialog cancels the result. Invalid JSON falls back to the default
			// confirm, with the video already paused.
			if (videoView.isPlaying()) {
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}
			videoView.pause();
			try {
				message = URLDecoder.decode(message, "utf-8");
				JSONObject jsonObject = new JSONObject(message);
				String msg = jsonObject.optString("msg");
				String btnOk = jsonObject.optString("btn_ok");
				String btnCancel = jsonObject.optString("btn_cancel");
				DialogUtil.showDialog(VideoDetailActivity.this, null, msg, btnOk, btnCancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.confirm();
					}
				}, true, false, false, false, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				return true;
			} catch (Exception e) {
				return super.onJsConfirm(view, url, message, result);
			}
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// Prompts get a single-line field prefilled with defaultValue; OK returns its text,
			// while the neutral button and a cancelled dialog both call cancel.
			final JsPromptResult res = result;
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("温馨提示").setMessage(message);
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);
			builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					res.confirm(et.getText().toString());
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					res.cancel();
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					res.cancel();
				}
			});

			builder.create().show();
			return true;
		};

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			LogUtil.i("url = " + view.getUrl());
			LogUtil.i("newProgress = " + newProgress);
			// Above 60 percent without an error the page counts as loaded: the error layout hides,
			// the WebView shows and the pending timeout message is removed.
			if (newProgress > 60 && !webError) {
				errorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webTimeoutHandler.removeMessages(0);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	private void bindDownloadListener() {
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// 网页内的下载不做处理
			}
		});
	}

	class ShareAdapter extends CommonAdapter<ShareItem> {
		/**
		 * Each cell's root view from adapter_video_share_item is an ImageView set to the item's
		 * icon.
		 */
		public ShareAdapter(Context context, List<ShareItem> list) {
			super(context, list, R.layout.adapter_video_share_item);
		}

		@Override
		public void convert(ViewHolder holder, ShareItem item, int position) {
			ImageView imageView = (ImageView) holder.getConvertView();
			imageView.setImageResource(item.iconRes);
		}
	}

	class ShareItem {
		/**
		 * One share channel code from the settings string and its icon resource.
		 */
		public String channel;
		public int iconRes;

		public ShareItem() {
		}

		public ShareItem(String channel, int iconRes) {
			this.channel = channel;
			this.iconRes = iconRes;
		}
	}

	class PlaybackHandler extends Handler {
		/**
		 * Main-thread handler for the play-icon ticker, the ad countdown and the hand-over from ad
		 * to main video.
		 */
		private PlaybackHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgPlayTick:
				if (videoView.isPlaying()) {
					playButton.setImageResource(R.drawable.ic_index_video_pause);
				} else {
					playButton.setImageResource(R.drawable.ic_index_video_play);
				}
				sendEmptyMessageDelayed(msgPlayTick, 500);
				break;
			case msgBuffer:
				// Ends the ad: reports it as read, hides the ad layer, shows the dim layer and
				// controls, and starts the main video through playVideo.
				reportAdRead();
				dimView.setVisibility(View.VISIBLE);
				mediaControllerLayout.setVisibility(View.VISIBLE);
				adView.setVisibility(View.GONE);
				LogUtil.e("BUFFER!!" + videoView.getBufferPercentage());
				playVideo(videoUrl);
				break;
			case msgAdCountdown:
				// Video ads show the remaining seconds from the ad player; image ads count
				// adCountdown down, so 5 shows 4, 3, 2, 1, 0 over five ticks and sends msgBuffer
				// at 0.
				if (adShowing && adType == 1) {
					String adText = "广告时间" + "<font color='#fff448'>"
							+ formatSeconds(adVideoView.getDuration() - adVideoView.getCurrentPosition())
							+ "</font>" + "秒";
					adRemainTimeView.setText(Html.fromHtml(adText));
					sendEmptyMessageDelayed(msgAdCountdown, 1000);
				}
				if (adShowing && adType == 0) {
					adCountdown--;
					String adText = "广告时间" + "<font color='#fff448'>" + adCountdown + "</font>" + "秒";
					adRemainTimeView.setText(Html.fromHtml(adText));
					if (adCountdown <= 0) {
						adImageCompleted = true;
						removeMessages(msgAdCountdown);
						sendEmptyMessage(msgBuffer);
					} else {
						sendEmptyMessageDelayed(msgAdCountdown, 1000);
					}
				}
				break;
			case msgLoadPage:
				loadWebPage();
				break;
			default:
				break;
			}
		}
	}

	public class JsBridge {
		/**
		 * Exposed to page scripts as jkyjs; its single method only logs that it was called.
		 */
		@JavascriptInterface
		// 与js交互时用到
		public void onClickforImage() {
			LogUtil.e("html call java executed");
		}
	}

}
