package com.ixvivel.tcpz.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.libs.codec.SignEncoder;
import com.ixvivel.libs.photos.PhotoHelper;
import com.ixvivel.libs.photos.PhotoDialogUtil;
import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.share.wechat.WechatShare;
import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.AppInfoUtil;
import com.ixvivel.libs.utils.BigImageViewer;
import com.ixvivel.libs.utils.BitmapUtil;
import com.ixvivel.libs.utils.ChannelUtil;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.utils.RecordStateUtil;
import com.ixvivel.libs.utils.SdCardUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.utils.ValidateUtil;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.bean.ChatProductInfo;
import com.ixvivel.tcpz.bean.UpdateInfo;
import com.ixvivel.tcpz.db.ChatRecordDao;
import com.ixvivel.tcpz.share.ShareManager;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Instrumented
public class WebFragment extends com.ixvivel.tcpz.BaseFragment {
	
	
	/**
	 * handleImageResult writes each downscaled upload image to this external-storage folder under
	 * one fixed file name, so every upload overwrites the previous one.
	 */
	public final String webUseCacheDir = Environment.getExternalStorageDirectory().toString()
			+ "/jky/webusecamora";
	/**
	 * Only handleClick uses this prefix, to rebuild a share command; handleUrl tests the same
	 * literal text itself, so both must change together.
	 */
	final String protocolPrefix = "jkyprotocol://";

	/**
	 * Created on first use by showRecordDialog and reused afterwards; handleClick dismisses it
	 * before acting on any of its three buttons.
	 */
	private Dialog recordDialog;// 添加视频dialog
	/**
	 * Replaced each time the page opens a file chooser that accepts images; its clicks go to
	 * pickerClickListener.
	 */
	Dialog pickDialog;

	PullableWebView webView;

	private MyWebChromeClient chromeClient;
	private JkyWebViewClient webViewClient;
	/**
	 * loadError is reset by onLoadStarted and set by onReceivedError; while it is true,
	 * onProgressChanged leaves the error layout on screen.
	 */
	boolean isLoaded,loadError;
	/**
	 * Both back methods set this before navigating; onLoadStarted logs it for the page that starts
	 * next.
	 */
	private boolean isGoingBack;
	/**
	 * The "link" argument, read in loadArguments and loaded once when the view is created.
	 */
	private String currentUrl;
	PullToRefreshLayout refreshLayout;
	View progressView;
	LinearLayout errorLayout;
	/**
	 * Screen width in pixels; the progress bar's width is this value times the load fraction.
	 */
	private int pageWidth;
	Tencent tencent;

	/**
	 * URL of the page that most recently started loading. startXNChat sends it, and
	 * shouldOverrideUrlLoading checks it to decide whether privileged commands are accepted.
	 */
	String pageUrl;
	/**
	 * initCookies rebuilds this list. It is later passed to JsMessageHandler.isOwnPage to decide
	 * whether the current page counts as the app's own.
	 */
	ArrayList<String> domainList = new ArrayList<String>(); // 写入cookie的域名

	// 右侧按钮功能：1.分享 2.视频搜索
	private int rightButtonMode;
	/**
	 * Stays hidden until the page sends a show_record_btn or show_record_search_btn command.
	 */
	private LinearLayout recordButton;
	/**
	 * Rebuilt for each chat in startXNChat and handed to the chat SDK.
	 */
	private ChatParamsBody chatParams = null;

	/**
	 * Moves back one history entry if one exists and returns true; false tells the caller to
	 * handle back itself, as handleClick does by calling super.back(). The error layout is hidden
	 * first so the earlier page shows even when the current load failed.
	 */
	public boolean getWebGoBack(){
		boolean b=false;
		if (this.webView != null && this.webView.canGoBack()) {
			b=true;
			isGoingBack= true;
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			this.webView.goBack(); 
			webView.setVisibility(View.VISIBLE);
		} 
		return b;
		
	}

	/**
	 * Jumps straight to the first history entry instead of stepping back one. Example: current
	 * index 3 gives goBackOrForward(-3), which lands on index 0, and the title bar then shows
	 * entry 0's title.
	 */
	public boolean getWebGoBackIndex() {
		boolean b = false;
		if (this.webView != null && this.webView.canGoBack()) {
			b = true;
			isGoingBack = true;
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			// The list is copied before navigating, so both the index and item 0 describe history
			// as it was before the jump.
			WebBackForwardList bList = this.webView.copyBackForwardList();
			int index = -bList.getCurrentIndex();
			this.webView.goBackOrForward(index);
			String title = bList.getItemAtIndex(0).getTitle();
			LogUtil.e("title11=" + title);
			titleText.setText(title);
			webView.setVisibility(View.VISIBLE);
		}
		return b;
	}

	Handler actionHandler = new ActionHandler(this);

	/**
	 * Requires arguments to be set, as newInstance does; the width is read here because
	 * onLoadStarted and onProgressChanged depend on it.
	 */
	@Override
	protected void loadArguments() {
		currentUrl = getArguments().getString("link");
		initialTitle = getArguments().getString("title");
		pageWidth = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Without a title the whole title bar is hidden. The right image starts INVISIBLE, and
	 * handleUrl shows it later when the page asks for a share or search button.
	 */
	@Override
	protected void initTitle() {

		if (TextUtils.isEmpty(initialTitle)) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleText.setText(initialTitle);
		}
		titleLeftView.setVisibility(View.INVISIBLE);
		titleRightImage.setVisibility(View.INVISIBLE);
	}
	BroadcastReceiver commonReceiver = new CommonReceiver(this);
	BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
	/**
	 * onLoadStarted queues message 0 here 30 seconds after each page start; onProgressChanged
	 * removes it once progress passes 60 with no error.
	 */
	Handler timeoutHandler = new TimeoutHandler(this);
	/**
	 * Finds the views and turns off pull-to-load and pull-to-refresh on the WebView itself.
	 * initWebSettings runs last because the clients it installs use progressView, errorLayout and
	 * refreshLayout.
	 */
	@Override
	protected void initViews() {
		webView = (PullableWebView)findView(R.id.activity_main_webview);
		progressView = findView(R.id.activity_main_webview_tv_progress);
		errorLayout = (LinearLayout) findView(R.id.act_webview_error);
		setClickListener(R.id.act_webview_error_btn);
		recordButton = (LinearLayout) findView(R.id.title_layout_right_record);
		recordButton.setOnClickListener(this);

		refreshLayout =(PullToRefreshLayout)findView(R.id.act_webview_refresh_view);
		webView.setLoad(false);
		webView.setRefresh(false);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));

		initWebSettings();
	}
	private String initialTitle;
	/**
	 * No-argument constructor, needed when the system recreates the fragment; the state then comes
	 * back through the saved arguments.
	 */
	public WebFragment(){

	}
	/**
	 * The title set here is overwritten in loadArguments by the "title" argument.
	 */
	public WebFragment(String title) {
		initialTitle = title;
	}
	/**
	 * Puts the link and title in the arguments bundle so they are kept if the fragment is
	 * recreated.
	 */
	public static Fragment newInstance(String link,String title){
		WebFragment webFragment=new WebFragment(title);
		Bundle bundle=new Bundle();
		bundle.putString("link", link);
		bundle.putString("title", title);
		webFragment.setArguments(bundle);
		return webFragment;

	}
	/**
	 * Request 701 is a camera shot whose file path comes from PhotoHelper. Request 702 is a
	 * gallery pick returned as the "select_result" list, and 1001 is a video pick. For 701 or 702
	 * with any result other than OK, the page's pending file chooser is answered with null so the
	 * page's upload ends with no file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.i("fragment.....");
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == 701
					|| requestCode == 702) {
				// On API 21 and above the callback came from onShowFileChooser as a Uri[]
				// callback; older platforms used openFileChooser with a single Uri.
				if (Build.VERSION.SDK_INT >= 21) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
			}
		} else {
			if (requestCode == 702) {
				ArrayList<String> select_result = intent
						.getStringArrayListExtra("select_result");
				if (select_result != null && select_result.size() > 0
						&& !TextUtils.isEmpty(select_result.get(0))) {
					LogUtil.i("picture = " + select_result.get(0));
					handleImageResult(intent, select_result.get(0));
				} else {
					showTip("图片选择失败，请重新选择");
					if (Build.VERSION.SDK_INT >= 21) {
						chromeClient.setOnReceiveValue5(null);
					} else {
						chromeClient.setOnReceiveValue(null);
					}

				}
			} else if (requestCode == 701) {
				handleImageResult(intent, PhotoHelper.getInstance().getCameraPath());
			} else if (requestCode == 1001) {//视频选择回调
				if (resultCode == Activity.RESULT_OK) {
					if (intent != null) {
						LogUtil.e("call");
						/**
						 * 处理上传视频
						 */
						Uri uri = intent.getData();
						String SCHEMA = uri.getScheme();
						//获取文件真实路径
						String path = null;
						LogUtil.e("SCHEMA : " + SCHEMA);
						// A content URI is turned into a file path through the media DATA column.
						// Other schemes, such as file, use the URI path directly. If the cursor is
						// empty, getString throws, the exception is caught, and path stays null,
						// which leads to the tip below.
						if ("content".equals(SCHEMA)) {
							String[] projection = { MediaStore.Video.Media.DATA };
							Cursor cursor = null;
							try {
								cursor = context.getContentResolver().query(uri, projection, null, null, null);
								cursor.moveToFirst();
								path = cursor.getString(cursor.getColumnIndex(projection[0]));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
						} else {
							path = uri.getPath();
						}
						if (path == null) {
							showTip("视频选择失败，请重新选择");
							return;
						}

						File videoFile = new File(path);

						long VIDEOLENGTH = videoFile.length();
						// Converts bytes to megabytes. Example: 734003200 bytes / 1024 / 1024 =
						// 700, which exceeds 500 and is rejected.
						float mb = VIDEOLENGTH / 1024f / 1024;
						float mb_res = Float.parseFloat(String.valueOf(mb));
						LogUtil.e("上传的视频大小 : " + mb_res + "mb");
						// Only the exact lower-case ".mp4" ending is accepted; a file with a valid
						// size is passed to the upload screen.
						if (path.endsWith(".mp4")) {//文件以.mp4结尾
							if(mb_res > 500) {//文件超过500M
								showTip("请上传小于500MB的视频");
								return;
							}else{
								ActivityNavigator.toVideoUpload(context, path);
							}
						} else {
							showTip("仅支持MP4格式的视频，请重新选择");
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the picked image through BitmapUtil.getSizedBitmap with 800 by 800 limits and saves it
	 * as a JPEG at quality 100. The file URI is then handed to the waiting chooser callback. Any
	 * exception, including a null bitmap, goes to the catch, which answers the chooser with null
	 * so the page is never left waiting.
	 */
	private void handleImageResult(Intent data, String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				Bitmap bmp = BitmapUtil.getSizedBitmap(800, 800, path);
				SdCardUtil.saveBmpToSDCard(bmp, 100, webUseCacheDir,
						"upload_image_cache_small.jpg");
				bmp.recycle();
				Uri u = Uri.fromFile(new File(webUseCacheDir + File.separator
						+ "upload_image_cache_small.jpg"));
				// The camera result can arrive with no Intent. A new one is created because
				// FileChooserParams.parseResult reads the URI from the Intent's data.
				if (data == null) {
					data = new Intent();
				}
				data.setData(u);
				if (Build.VERSION.SDK_INT >= 21) {
					chromeClient.setOnReceiveValue5(data);
				} else {
					chromeClient.setOnReceiveValue(u);
				}
			} else {
				ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
				if (Build.VERSION.SDK_INT >= 21) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
			}
		} catch (Exception e) {
			ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
			if (Build.VERSION.SDK_INT >= 21) {
				chromeClient.setOnReceiveValue5(null);
			} else {
				chromeClient.setOnReceiveValue(null);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Adds an app marker to the default user agent. Example: version code 57 gives "<default>
	 * zhjky_tcpz_57 safari webkit;", which pages can use to tell that they run inside the app.
	 */
	private void appendUserAgent(WebSettings webSettings) {
		String userAgent = webSettings.getUserAgentString();
		int versionCode = AppInfoUtil.getCurrentVersionCode(getActivity());
		webSettings.setUserAgentString(userAgent + " zhjky_tcpz_" + versionCode + " safari webkit;");
	}

	/**
	 * Fills the chat parameters from the current history item's title and pageUrl, then starts the
	 * chat SDK. A result of 0 means the window opened, and only then is the chat saved, with the
	 * current user's uid, through ChatRecordDao.
	 */
	void startXNChat(ChatProductInfo info) {
		chatParams = new ChatParamsBody();
		info.setTitle(webView.copyBackForwardList().getCurrentItem().getTitle());
		info.setWebUrl(pageUrl);
		LogUtil.e("xn", "标题 ：" + info.getTitle());
		chatParams.startPageTitle = info.getTitle();
		chatParams.startPageUrl = info.getWebUrl();
		chatParams.erpParam = info.getItemparam();
		chatParams.itemparams.appgoodsinfo_type = 1;
		chatParams.itemparams.clientgoodsinfo_type = 1;
		chatParams.itemparams.clicktoshow_type = 1;
		chatParams.clickurltoshow_type = 1;
		chatParams.itemparams.itemparam = info.getItemparam();
		chatParams.itemparams.goods_id = info.getGoods_id();
		int result = Ntalker.getInstance().startChat(context.getApplicationContext(),
				info.getKefuGroupId(), info.getKefuGroupName(), info.getKefuid(),
				info.getKefuname(), chatParams);
		if (result == 0) {
			LogUtil.e("xn", "打开聊窗成功");
			info.setUID(app.userInfo.getUid());
			ChatRecordDao.getInstance(app).updateOrInsert(info);
		} else {
			LogUtil.e("xn", "打开聊窗失败，错误码:" + result);
		}
	}

	// 选择平台分享
	void showShareDialog(String shareType, String shareInfo) {
		// shareInfo must be a JSON object. optString turns missing fields into empty strings.
		// images_url is optional: if it is missing or not an array, lists stays null. Any other
		// parse failure shows a toast.
		try {
			LogUtil.i("shareDialog shareType:" + shareType);
			LogUtil.i("shareDialog shareInfo:" + shareInfo);
			JSONObject json = new JSONObject(shareInfo);
			String title = json.optString("title");
			String intro = json.optString("intro");
			String link = json.optString("link");
			String image = json.optString("image");
			List<String> lists = null;
			try {
				lists = JSONArray.parseArray(json.getString("images_url"), String.class);
			} catch (Exception e) {
			}
			ShareManager.getInstance().setShareType(shareType)
					.showShareDialogSell(getActivity(), link, title, intro, image, lists);
		} catch (Exception e) {
			showToast("分享信息获取失败");
			e.printStackTrace();
		}
	}

	// 指定平台分享
	void shareToPlatform(String shareType, String shareInfo) {
		// The share type picks the target. "wechat" shares with scene 0 and "wechat_friend" with
		// scene 1. "wechat_system" shares several images through ShareManager and requires
		// images_url. Any other type does nothing.
		try {
			LogUtil.i("shareType:" + shareType);
			LogUtil.i("shareInfo:" + shareInfo);
			JSONObject json = new JSONObject(shareInfo);
			String title = json.optString("title");
			String intro = json.optString("intro");
			String link = json.optString("link");
			if ("wechat".equals(shareType)) {
				String image = json.optString("image");
				new WechatShare(getActivity()).wechatShare(0, link, title, intro, image);
			} else if ("wechat_friend".equals(shareType)) {
				String image = json.optString("image");
				new WechatShare(getActivity()).wechatShare(1, link, title, intro, image);
			} else if ("wechat_system".equals(shareType)) {
				List<String> lists = JSONArray.parseArray(json.getString("images_url"), String.class);
				ShareManager.getInstance().duotuWechatShare(getActivity(), lists,
						"下载商品图片到手机，去微信发朋友圈赚高额佣金",
						title + "\n" + intro);
			}
		} catch (Exception e) {
			showToast("分享信息获取失败");
			e.printStackTrace();
		}
	}

	/**
	 * JavaScript, file access, DOM storage and geolocation are turned on, and the location
	 * database lives in the app's private "database" folder. Cookies are written before the
	 * clients are installed, and the bridge object is exposed to page scripts as "jkyjs".
	 */
	@SuppressLint("NewApi")
	private void initWebSettings() {

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 可用js
		webSettings.setAllowFileAccess(true);// 可读取文件
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js这个窗口
		
		webSettings.setSupportZoom(true); // 设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDatabaseEnabled(true);
		String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);// 启用定位
		webSettings.setGeolocationDatabasePath(dir);// 设置定位数据库路径
		webSettings.setDomStorageEnabled(true);
		appendUserAgent(webSettings);
		initCookies();
		initWebViewClient();
		initChromeClient();
		initDownloadListener();
		webView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");

	}

	/**
	 * Writes identical cookies to every domain in domainList. uid, openid, wechat_id and
	 * uc_userinfo are written only when a user is logged in. app_version and app_channel are
	 * always written, and app_cookie_info is written when the setting is not empty.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void initCookies() {
		try {
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// setAcceptThirdPartyCookies exists only from API 21, so the check is SDK_INT > 20.
			if (Build.VERSION.SDK_INT > 20) {
				try {
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				} catch (Exception e) {
					LogUtil.e("cookie manager setAcceptThirdPartyCookies error:\n"
							+ e.getMessage());
				}
			}

			// The list is rebuilt on each call, so calling again does not add duplicates. Extra
			// domains come from a comma-separated setting. Example: "a.example,b.example," adds
			// two entries, because split drops trailing empty pieces.
			domainList = new ArrayList<String>();
			domainList.add(".alpha.example");
			domainList.add(".beta.example");
			domainList.add(".gamma.example");
			domainList.add(".delta-co.example");
			domainList.add(".delta.example");
			domainList.add(".delta-cn.example");
			String domain_cookie = app.appSettings.getDomain_cookie();
			if (domain_cookie != null) {
				String[] dc = domain_cookie.split(",");
				if (dc != null && dc.length > 0) {
					for (int i = 0; i < dc.length; i++) {
						domainList.add(dc[i]);
					}
				}
			}
			String expires = "Sun, 17-Apr-2099 10:45:35 GMT";
			String url = null;
			String domain = null;
			String other = null;
			String other2 = null;
			String uc_userinfo = null;
			// uc_userinfo is a small JSON with a token built from the user's uid and the last
			// login time. If any part is missing, the literal "error" is used instead. The result
			// is then run through SignEncoder and URL-encoded so it is safe as a cookie value.
			try {
				String info = sharedPrefs.getStringData("last_logined_time_160", null);
				uc_userinfo = "{\"token\":\"" + "xht_" + app.userInfo.getXn().getUid()
						+ "\",\"time\":\"" + info + "\"}";
			} catch (Exception e1) {
				uc_userinfo = "error";
			}
			String userInfoCookieTmp = SignEncoder.encode(uc_userinfo);
			String userInfoCookie = URLEncoder.encode(userInfoCookieTmp, "utf-8");
			int versionCode = AppInfoUtil.getCurrentVersionCode(getActivity());
			String channel = ChannelUtil.getUmengChanel(getActivity());
			// Each domain string serves as both the cookie URL and the domain attribute. The two
			// suffix strings are identical. When a cookie has both expires and Max-Age, Max-Age
			// decides, so these cookies last one hour.
			for (int i = 0; i < domainList.size(); i++) {
				url = domainList.get(i);
				domain = domainList.get(i);
				other = "; expires=" + expires + "; Max-Age=3600; path=/; domain=" + domain;
				other2 = "; expires=" + expires + "; Max-Age=3600; path=/; domain=" + domain;
				if (app.isLoggedIn) {
					cookieManager.setCookie(url,
							"uid=" + app.userInfo.getCookies().getUid() + other);
					cookieManager
							.setCookie(
									url,
									"openid=" + app.userInfo.getCookies().getOpenid()
											+ other2);
					cookieManager.setCookie(url,
							"wechat_id=" + app.userInfo.getCookies().getWechat_id() + other2);


					cookieManager.setCookie(url,
							"uc_userinfo=" + userInfoCookie
									+ other2);
				}
				cookieManager.setCookie(url, "app_version=" + versionCode + other);
				cookieManager.setCookie(url, "app_channel=" + channel + other);
				if (!TextUtils.isEmpty(app.appSettings.getCookie_info())) {
					cookieManager.setCookie(url, "app_cookie_info="
							+ app.appSettings.getCookie_info() + other2);
				}
			}
			// Flushes the cookie store so the new values are in place before the first load.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initWebViewClient() {
		webViewClient = new JkyWebViewClient();
		webView.setWebViewClient(webViewClient);
	}

	protected void initChromeClient() {
		chromeClient = new MyWebChromeClient();

		webView.setWebChromeClient(chromeClient);
	}

	protected void initDownloadListener() {
		webView.setDownloadListener(new DownloadStartListener(this));

	}



	/**
	 * Returns true when the URL was handled here. false means the URL was not handled, and
	 * shouldOverrideUrlLoading may then open http(s) links in a new screen. Commands are matched
	 * by prefix in the order written, except back_1 and back_all, which match anywhere in the
	 * text.
	 */
	protected boolean handleUrl(WebView view, String url) {
		 LogUtil.e("url = "+url);
		boolean retvalue = false;

		if (url.startsWith("jkyprotocol://")) {
			String content = url.substring("jkyprotocol://".length());
			if (content.startsWith("show_share_btn")) {
				rightButtonMode = 1;
				shareParams = content.substring(content.indexOf("?") + 1);
				titleRightImage.setVisibility(View.VISIBLE);
				titleRightImage.setImageResource(R.drawable.ic_index_video_share);
				retvalue = true;
			} else if (content.startsWith("show_record_search_btn")) {
				rightButtonMode = 2;
				titleRightImage.setImageResource(R.drawable.ic_video_search);

				titleRightImage.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.VISIBLE);
				retvalue = true;
			} else if (content.startsWith("show_record_btn")) {
				recordButton.setVisibility(View.VISIBLE);
				retvalue = true;
			} else if (content.startsWith("show_search_btn")) {
				rightButtonMode = 2;
				titleRightImage.setImageResource(R.drawable.ic_video_search);
				titleRightImage.setVisibility(View.VISIBLE);
				retvalue = true;
			} else if (content.startsWith("record_video")) {
				showRecordDialog();
				retvalue = true;
			} else if (content.startsWith("share")) {
				try {
					// The whole command is URL-decoded before it is split at "?", so the text
					// after the first "?" must be a JSON object whose code is "success". The app
					// ID from app settings takes priority over the one in the JSON, and the shared
					// link is link with token appended.
					String url1= URLDecoder.decode(content,"utf-8");
					LogUtil.i("url:"+url1);
					String content1 = url1.substring(url1.indexOf("?") + 1);
					JSONObject json = new JSONObject(content1);
					if("success".equals(json.optString("code"))){
						String share = json.optString("share");
						String link = json.optString("link");
						String token = json.optString("token");

						String appid = json.optString("appid");
						String appidNew = app.appSettings.getAppid();
						LogUtil.i("appweb share appid = " + appidNew);
						if( !TextUtils.isEmpty(appidNew) ){
							ShareConfig.getInstance(app).setWXAppid(appidNew);
						}else if (!TextUtils.isEmpty(appid)){
							ShareConfig.getInstance(app).setWXAppid(appid);
						}

						List<String> lists;
						try {
							lists = JSONArray.parseArray(json.getString("imageurls"), String.class);
						} catch (Exception e) {
							lists = null;
						}
						ShareManager.getInstance().setShareType(share)
								.showShareDialogSell(getActivity(), link + token,json.optString("title"),json.optString("intro"),json.optString("image"), lists);
					}else{
						showToast("分享信息获取失败");
					}
				}catch (Exception e) {
					showToast("分享信息获取失败");
					e.printStackTrace();
				}
				retvalue = true;
			} else if (content.startsWith("newvideo")) {
				try {
					// The text after "?" is URL-decoded and then read as JSON. A missing
					// video_duration becomes 0, and any failure shows a toast instead of opening
					// the video screen.
					String data = content.substring(content.indexOf("?") + 1);
					LogUtil.i("data1 = "+data);
					data = java.net.URLDecoder.decode(data, "utf-8");

					LogUtil.i("data2 = "+ data);

					JSONObject json = new JSONObject(data);
					String videourl = json.optString("videourl");
					String imageurl = json.optString("imageurl");
					String title = json.optString("title");
					String weburl = json.optString("weburl");
					String video_id = json.optString("id");
					String cat_id = json.optString("cid");
					int video_duration = json.optInt("video_duration");
					ActivityNavigator
							.toVideoDetail(getActivity(), video_id,
									title, cat_id, videourl, imageurl,
									weburl, video_duration, null);
				} catch (Exception e) {
					showToast("视频信息获取失败");
				}
				retvalue = true;
			} else if (content.startsWith("img_to_big")) {
				String content1 = content.substring(content.indexOf("?") + 1);
				new BigImageViewer(getActivity(), URLDecoder.decode(content1));
				retvalue = true;
			} else if (content.startsWith("clipboard")) {
				try {
					String content1 = content
							.substring(content.indexOf("?") + 1);
					ValidateUtil.copyTOClipboard(getActivity(), content1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				retvalue = true;
			} else if (content.startsWith("check_update")) {
				// The query is split on "&", and each part is matched by its key prefix. Example:
				// "message=Hi&downloadurl=x&size=20" sets size to 20. If message or downloadurl is
				// missing, the user is told the app is already up to date.
				String contentString = content
						.substring(content.indexOf("?") + 1);
				String[] values = contentString.split("&");
				String message = null;
				String downloadurl = null;
				String constraint = null;
				String apk_name = null;
				int size = 0;
				for (int i = 0; i < values.length; i++) {
					if (values[i].startsWith("message")) {
						message = values[i].substring("message=".length());
						continue;
					}
					if (values[i].startsWith("constraint")) {
						constraint = values[i].substring("constraint=".length());
						continue;
					}
					if (values[i].startsWith("downloadurl")) {
						downloadurl = values[i]
								.substring("downloadurl=".length());
						continue;
					}
					if (values[i].startsWith("bagname")) {
						apk_name = values[i].substring("bagname=".length());
						continue;
					}
					if (values[i].startsWith("size")) {
						size = ValidateUtil.string2int(values[i].substring("size=".length()));
						continue;
					}
				}
				if(TextUtils.isEmpty(message)||TextUtils.isEmpty(downloadurl)){
					ToastUtil.showToastShort(getActivity(), "已经是最新版本");
					return true;
				}else{
					UpdateInfo info = new UpdateInfo();
					info.setApk_name(apk_name);
					info.setConstraint(ValidateUtil.string2int(constraint));
					info.setDownload_url(URLDecoder.decode(downloadurl));
					info.setMsg(URLDecoder.decode(message));
					info.setSize(size);
					// 更新服务已在运行时不再弹出更新框
					ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
					// If the update service is already running, the user is told a download is in
					// progress and the update dialog is not shown a second time.
					for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
						if ("com.ixvivel.tcpz.service.UpdateService".equals(service.service.getClassName())) {
							ToastUtil.showToastShort(getActivity(), "正在下载新版本");
							return true;
						}
					}
					Intent aIntent = new Intent(getActivity(),
							UpdateDialogActivity.class);
					aIntent.putExtra("version", info);
					aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(aIntent);
				}
				retvalue = true;
			} else if (content.startsWith("specified_action")) {
				try {
					// The first argument is a class name inside this app's package. Each further
					// argument is "key=value=Type", where Type is String, Bool, Int, Long, Float
					// or Double. Example: "id=42=Int" puts the int 42 under "id". Unknown types
					// are skipped. A part with fewer than three pieces, or a bad number, throws
					// and shows the toast.
					String contentArgs = content.substring(content.indexOf("?") + 1);
					String[] args = contentArgs.split("&");
					Intent specified_intent = new Intent();
					specified_intent.setClassName(getActivity().getPackageName(), args[0]);
					if(args.length>1){
						for (int i = 1; i < args.length; i++) {
							String[] theData = args[i].split("=");
							if("String".equals(theData[2])){
								specified_intent.putExtra(theData[0], theData[1]);
							}else if("Bool".equals(theData[2])){
								specified_intent.putExtra(theData[0], Boolean.parseBoolean(theData[1]));
							}else if("Int".equals(theData[2])){
								specified_intent.putExtra(theData[0], Integer.parseInt(theData[1]));
							}else if("Long".equals(theData[2])){
								specified_intent.putExtra(theData[0], Long.parseLong(theData[1]));
							}else if("Float".equals(theData[2])){
								specified_intent.putExtra(theData[0], Float.parseFloat(theData[1]));
							}else if("Double".equals(theData[2])){
								specified_intent.putExtra(theData[0], Double.parseDouble(theData[1]));
							}
						}
					}
					startActivity(specified_intent);
					AnimUtil.pushLeftInAndOut(getActivity());
				} catch (Exception e) {
					ToastUtil.showToastLong(getActivity(), "暂无响应，请稍后重试");
				}
				retvalue = true;
			} else if (content.contains("back_1")) {
				back();
				retvalue = true;
			} else if (content.contains("back_all")) {
				getActivity().finish();
				retvalue = true;
			}

		} else if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			retvalue = true;
		}else if(url.startsWith("sms:")){
			try {
				// Everything after "sms:" is moved into an "smsto:" URI. Example: "sms:12345"
				// becomes "smsto:12345", which opens the messaging app.
				String smsBody=url.substring(url.indexOf("sms:")+4);
				Uri smsUri=Uri.parse("smsto:"+smsBody);
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
				startActivity(smsIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			retvalue = true;
		}
		return retvalue;
	}


	/**
	 * Arms the 30-second timeout and starts the progress bar at 5% of the page width (54 px on a
	 * 1080 px screen). loadError is cleared so that a successful reload can hide the error layout
	 * again.
	 */
	protected void onLoadStarted(WebView webView, String url, Bitmap favicon) {
		showLoading();
		LogUtil.i("onPageStarted isGoback=" + isGoingBack);
		pageUrl = url;
		LogUtil.i("onPageStarted url="+url);
		timeoutHandler.sendEmptyMessageDelayed(0, 30000);
		ViewGroup.LayoutParams params = progressView.getLayoutParams();
		params.width = (int) (pageWidth * 0.05f);
		progressView.setLayoutParams(params);
		progressView.setVisibility(View.VISIBLE);
		loadError=false;
	}

	/**
	 * refreshFinish(0) ends a pull-to-refresh gesture if one started this load.
	 */
	protected void onLoadFinished(WebView webView, String url) {
		hideLoading();
		refreshLayout.refreshFinish(0);
	}


	@Override
	protected void handleClick(int id) {
		switch (id) {
		case R.id.act_webview_error_btn:
			webView.reload();
			break;
		case R.id.page_tv_hint:
			if (!getWebGoBack()) {
				super.back();
			}
			break;
		case R.id.title_iv_left:
			back();
			break;
		case R.id.title_iv_right:
			// Mode 1 replays the share parameters saved from show_share_btn through handleUrl's
			// share branch. Mode 2 opens video search, and mode 0 does nothing.
			if (rightButtonMode == 1) {
				String url = protocolPrefix + "share?" + shareParams;
				handleUrl(webView, url);
			} else if (rightButtonMode == 2) {
				ActivityNavigator.toVideoSearch((Activity) getContext());
			}

			break;
		case R.id.title_layout_right_record:
			showRecordDialog();
			break;
		case R.id.tv_record:// 去录像
			if (recordDialog != null) {
				recordDialog.dismiss();
			}
			// Recording starts only when RecordStateUtil reports STATE_OK; otherwise a tip is
			// shown.
			if (RecordStateUtil.getRecordState() == RecordStateUtil.STATE_OK) {
				ActivityNavigator.toVideoRecord(context);
			} else {
				showTip("没有录音权限");
			}
			break;
		case R.id.tv_sys_gallery:// 从相册选择
			if (recordDialog != null) {
				recordDialog.dismiss();
			}
			// Tries ACTION_PICK first and falls back to ACTION_GET_CONTENT if no app handles it.
			// Either way the result comes back to onActivityResult with code 1001.
			try {
				//视频选择页面
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				startActivityForResult(intent, 1001);
			} catch (Exception e1) {
				try {
					//视频选择页面
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					intent.setType("video/*");
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					ToastUtil.showToastShort(getActivity(), "手机视频功能暂不可用");
				}
			}

			break;
		case R.id.tv_cancel:// 取消
			if (recordDialog != null) {
				recordDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Builds the bottom-anchored, full-width dialog only once; every button click goes to
	 * handleClick. The dialog is not shown while the activity is finishing.
	 */
	@SuppressLint("InflateParams")
	private void showRecordDialog() {
		if (recordDialog == null) {
			recordDialog = new Dialog(getActivity(),
					R.style.DialogStyleNoFullBGChange);
			View view = layoutInflater.inflate(R.layout.popwindow_record_layout, null);
			view.findViewById(R.id.tv_record).setOnClickListener(this);
			view.findViewById(R.id.tv_sys_gallery).setOnClickListener(this);
			view.findViewById(R.id.tv_cancel).setOnClickListener(this);
			recordDialog.setContentView(view);
			Window window = recordDialog.getWindow();
			window.setWindowAnimations(R.style.AnimationFromButtom);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.BOTTOM;
		}
		if (!getActivity().isFinishing()) {
			recordDialog.show();
		}
	}

	public class JavaScriptInterfaceJKY {

		@JavascriptInterface
		public void goBack(boolean isgoback) {
			Message msg = new Message();
			msg.what = msgGoBack;
			msg.obj = isgoback;
			jsMessageHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void refresh() {
			jsMessageHandler.sendEmptyMessage(msgRefresh);
		}

		@JavascriptInterface
		public void copyText(String text) {
			Message msg = new Message();
			msg.what = msgCopyText;
			msg.obj = text;
			jsMessageHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void img_to_big(String imageurl) {
			Message msg = new Message();
			msg.what = msgImageToBig;
			msg.obj = imageurl;
			jsMessageHandler.sendMessage(msg);
		}

		/**
		 * 微信支付
		 * 
		 * @param paymentid
		 */
		@JavascriptInterface
		public void pay_wechat(String paymentid) {
			// The payment ID goes in the Message's Bundle under "tradeNo", not in obj.
			LogUtil.i("tradeNo = " + paymentid);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("tradeNo", paymentid);
			msg.setData(data);
			msg.what = msgPayWechat;
			jsMessageHandler.sendMessage(msg);
		}

		/**
		 * 支付宝支付
		 * 
		 * @param params
		 */
		@JavascriptInterface
		public void pay_alipay(String params) {
			LogUtil.i("payInfo = " + params);
			Message msg = new Message();
			msg.what = msgPayAlipay;
			msg.obj = params;
			jsMessageHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void logout() {
			jsMessageHandler.sendEmptyMessage(msgLogout);
		}

		@JavascriptInterface
		public void login() {
			jsMessageHandler.sendEmptyMessage(msgLogin);
		}

		@JavascriptInterface
		public void goTabPos(int pos, String params) {
			Message msg = new Message();
			msg.what = msgGoTabPos;
			Bundle data = new Bundle();
			data.putInt("pos", pos);
			data.putString("paramsJson", params);
			msg.setData(data);
			jsMessageHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void goNativeActivity(String clsname, String params) {
			Message msg = new Message();
			msg.what = msgGoNativeActivity;
			Bundle data = new Bundle();
			data.putString("clsName", clsname);
			data.putString("paramsJson", params);
			msg.setData(data);
			jsMessageHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void shareDialog(String type, String info) {
			Message msg = new Message();
			msg.what = msgShareDialog;
			Bundle data = new Bundle();
			data.putString("type", type);
			data.putString("shareInfo", info);
			msg.setData(data);
			jsMessageHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void share(String type, String info) {
			Message msg = new Message();
			msg.what = msgShare;
			Bundle data = new Bundle();
			data.putString("type", type);
			data.putString("shareInfo", info);
			msg.setData(data);
			jsMessageHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void checkWechatPay() {
			jsMessageHandler.sendEmptyMessage(msgCheckWechatPay);
		}

		@JavascriptInterface
		public void openAppointedQQ(String qqAccount) {
			Message msg = new Message();
			msg.obj = qqAccount;
			msg.what = msgOpenQQ;
			jsMessageHandler.sendMessage(msg);
		}
		
		/**
		 * 加入指定QQ群
		 * @param groupId 指定群的群号
		 */
		@JavascriptInterface
		public void openAppointedQQGroup(String groupId) {
			Message msg = new Message();
			msg.obj = groupId;
			msg.what = msgOpenQQGroup;
			jsMessageHandler.sendMessage(msg);
		}

		/**
		 * The params are URL-decoded before posting. If decoding fails, the Message carries a null
		 * obj.
		 */
		@JavascriptInterface
		public void openXNChat(String params) {
			Message msg = new Message();
			LogUtil.e("xn",params);
			String  paramsJson=null;
			try {
				 paramsJson = URLDecoder.decode(params, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			msg.obj = paramsJson;
			msg.what = msgOpenXNChat;
			jsMessageHandler.sendMessage(msg);

		}
		
		
	}

	 /**
	  * Message codes posted by JavaScriptInterfaceJKY; jsMessageHandler tells messages apart only
	  * by these values, so each must stay distinct.
	  */
	 private final int msgGoBack = 1;
	 private final int msgCopyText = 2;
	 private final int msgShareDialog = 3;// 选择平台分享
	 private final int msgShare = 4;// 指定平台分享
	 private final int msgGoNativeActivity = 5;
	 private final int msgImageToBig = 6;
	 private final int msgLogin = 7;
	 private final int msgLogout = 8;
	 private final int msgGoTabPos = 9;
	 private final int msgOpenQQ = 10;
	 private final int msgOpenQQGroup = 11;
	 private final int msgRefresh = 12;
	 private final int msgCheckWechatPay = 13;
	 private final int msgPayAlipay = 20;
	 private final int msgPayWechat = 21;
	private final int msgOpenXNChat = 23;
	/**
	 * Receives every bridge message posted by JavaScriptInterfaceJKY.
	 */
	@SuppressLint("HandlerLeak")
	Handler jsMessageHandler = new MessageHandler(this);


	/**
	 * The layout must be set before initViews can find its views, and loading starts only after
	 * the WebView is configured. If the network is unavailable, the error layout is shown at once,
	 * but the load is still attempted.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.act_webview_layout);
		if (Build.VERSION.SDK_INT >= 11) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll()
					.build());
		}
		
		// 硬件加速
		if (Build.VERSION.SDK_INT >= 14) {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// 接受分享成功
		getActivity().registerReceiver(shareSuccessReceiver,
				new IntentFilter("action_share_success_for_tcpz"));
		getActivity().registerReceiver(commonReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		initViews();
		
		WebviewInstrumentation.loadUrl(webView, currentUrl);
		if(!NetworkUtil.getInstacne(getActivity()).isAvailable()){
			errorLayout.setVisibility(View.VISIBLE);
		}
		

		return rootView;
	}





	/**
	 * Removes every cookie from the shared CookieManager, not only those written by initCookies.
	 * It also calls the page's musicClose function and unregisters the receivers, ignoring errors
	 * if a receiver is already gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearCookies();
		WebviewInstrumentation.loadUrl(webView, "javascript: musicClose()");
		try {
			getActivity().unregisterReceiver(shareSuccessReceiver);
		} catch (Exception e) {
		}
		try {
			getActivity().unregisterReceiver(commonReceiver);
		} catch (Exception e) {
		}

		try {
			getActivity().unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final BroadcastReceiver shareSuccessReceiver = new ShareSuccessReceiver(this);

	/**
	 * Pauses the WebView when the fragment is hidden and resumes it when shown. The methods are
	 * looked up by name, and any failure is only logged.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			try {
				Method onPause = webView.getClass().getMethod("onPause");
				onPause.invoke(webView, (Object[])null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			try {
				Method onResume = webView.getClass().getMethod("onResume");
				onResume.invoke(webView, (Object[])null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * 清除cookies
	 */
	final void clearCookies() {
		// removeAllCookie clears cookies for every site in the app's WebViews, so other WebViews
		// in the process also lose their session.
		try {
			CookieSyncManager.createInstance(getActivity());
			CookieManager.getInstance().removeSessionCookie();
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Forwards page start and finish to onLoadStarted and onLoadFinished, and replaces the page
	 * with the error layout when a load fails.
	 */
	@Instrumented
	class JkyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onLoadFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			onLoadStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// loadError stays true until the next page start, so onProgressChanged cannot swap the
			// WebView back in.
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.e("onReceivedError："+description);
			hideLoading();
			loadError = true;
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

		/**
		 * Always returns true, so the WebView never navigates by itself. curpageload and
		 * specified_action commands are dropped when pageUrl is not one of the app's own pages.
		 * curpageload loads its decoded URL in this view. Other URLs go to handleUrl; unhandled
		 * http(s) links open a new in-app web screen, and other schemes are ignored. An empty URL
		 * or about:blank steps back instead.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("shouldOverrideUrlLoading url = "+url);
			if( !TextUtils.isEmpty(url) && !"about:blank".equals(url)){
				if ((url.startsWith("jkyprotocol://curpageload") || url.startsWith("jkyprotocol://specified_action"))
						&& !JsMessageHandler.isOwnPage(app, domainList, pageUrl)) {
					// 只有本应用的网页可以打开本地页面或在当前页加载链接
				} else if (url.startsWith("jkyprotocol://curpageload")) {
					String loadUrl = url.substring(url.indexOf("?")+1);
					LogUtil.i("shouldOverrideUrlLoading loadUrl1 = "+ loadUrl);
					try {
						loadUrl = URLDecoder.decode(loadUrl,"utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogUtil.i("shouldOverrideUrlLoading loadUrl2 = "+loadUrl);
					WebviewInstrumentation.loadUrl(view, loadUrl);
				} else {
					if (!handleUrl(view, url)) {
						if (url.startsWith("http://") || url.startsWith("https://")) {
							ActivityNavigator.toAppWebActivity(context,url, null);
						}
					}
				}
			}else{
				getWebGoBack();
			}

			return true;
		}

	}

	/**
	 * Holds the pending upload callbacks: mUploadMessage for older platforms and mUploadMessages
	 * for API 21 and above. onActivityResult completes them through the setOnReceiveValue methods.
	 * It also swaps the WebView for a full-screen video view.
	 */
	@SuppressLint("NewApi")
	public class MyWebChromeClient extends WebChromeClient {
		private ValueCallback<Uri> mUploadMessage;
		private ValueCallback<Uri[]> mUploadMessages;
		public View myView = null;
		private CustomViewCallback myCallback = null;

		private Intent createChooserIntent(Intent... intents) {
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
			chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
			return chooser;
		}

		/**
		 * If a custom view is already showing, the new request is ended at once. Otherwise the
		 * WebView is taken out of its parent and replaced by the video view, which
		 * onHideCustomView later reverses.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			LogUtil.d("WidgetChromeClient","dev debug in showCustomView Ex: "+ Thread.currentThread().getId());
			ViewGroup parent = (ViewGroup) webView.getParent();
			LogUtil.d("WidgetChromeClient", "dev debug Ex: "+ parent.getClass().getName());
			parent.removeView(webView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			LogUtil.d("WidgetChromeClient","dev debug in hideCustom Ex: "+ Thread.currentThread().getId());
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				// If the parent cannot be found, the custom view is dropped and the WebView goes
				// back one page.
				try {
					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(webView);
					myView = null;
				} catch (Exception e) {
					myView = null;
					webView.goBack();
				}
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			DialogUtil.askGeolocation(getActivity(), origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		/**
		 * The bar's width tracks progress. Example: 75 on a 1080 px screen gives 810 px. Above 60
		 * with no error, the page is treated as loaded: the error layout is hidden and the timeout
		 * is cancelled.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			LogUtil.i("url = "+view.getUrl());
			LogUtil.i("newProgress = "+newProgress);
			ViewGroup.LayoutParams params = progressView.getLayoutParams();
			params.width = (int) (pageWidth * (newProgress / 100f));
			progressView.setLayoutParams(params);

			if (newProgress >= 100) {
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
			}

			if (newProgress > 60 && !loadError) {
				errorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				timeoutHandler.removeMessages(0);
			}

		}


		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			LogUtil.i("openFileChooser 3.0--4.0");
			LogUtil.i("openFileChooser 3.0--4.0 execute");
			mUploadMessage = uploadMsg;
			if ("image/*".equals(acceptType)) {
				pickDialog = PhotoDialogUtil.makeDialogForGetPic(getActivity(),
						pickerClickListener);
				pickDialog.show();
			} else {
				WebFragment.this.showTip("不支持的文件类型");
				uploadMsg.onReceiveValue(null);
			}

		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			LogUtil.i("openFileChooser 4.0++" + acceptType);
			LogUtil.i("openFileChooser 4.0++execute" + acceptType);
			mUploadMessage = uploadMsg;
			if ("image/*".equals(acceptType)) {
				pickDialog = PhotoDialogUtil.makeDialogForGetPic(getActivity(),
						pickerClickListener);
				pickDialog.show();
			} else {
				WebFragment.this.showTip("不支持的文件类型");
				uploadMsg.onReceiveValue(null);
			}

		}

		/**
		 * The oldest variant gets no accept type, so it always opens the image picker.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			LogUtil.i("openFileChooser <3.0");

			LogUtil.i("openFileChooser <3.0  execute");
			pickDialog = PhotoDialogUtil.makeDialogForGetPic(getActivity(),
					pickerClickListener);
			pickDialog.show();
		}

		@Override
		public boolean onShowFileChooser(WebView mWebView,
				ValueCallback<Uri[]> filePathCall, FileChooserParams fileChooserParams) {
			LogUtil.i("openFileChooser 5.0++");
			String acceptType = "image/*";
			if (fileChooserParams.getAcceptTypes() != null ) {
				acceptType = fileChooserParams.getAcceptTypes()[0];
			}

			LogUtil.i("openFileChooser 5.0++execute"+acceptType);
			//获取到的上传路径的数组
			mUploadMessages = filePathCall;

			if ("image/*".equals(acceptType)) {
				pickDialog = PhotoDialogUtil.makeDialogForGetPic(getActivity(),
						pickerClickListener);
				pickDialog.show();
			} else {
				WebFragment.this.showTip("不支持的文件类型");
				filePathCall.onReceiveValue(null);
			}
			return true;
		}



		/**
		 * Both branches pass the given value through. This assumes one of the older
		 * openFileChooser overloads stored mUploadMessage.
		 */
		public void setOnReceiveValue(Uri uri) {
			if (uri != null) {
				mUploadMessage.onReceiveValue(uri);
			} else {
				mUploadMessage.onReceiveValue(null);
			}
		}

		/**
		 * parseResult reads the picked file's URI from the Intent's data; passing null cancels the
		 * page's upload.
		 */
		public void setOnReceiveValue5(Intent data) {
			if (data != null) {
				mUploadMessages.onReceiveValue(FileChooserParams.parseResult(
						Activity.RESULT_OK, data));
			} else {
				mUploadMessages.onReceiveValue(null);
			}
		}

		public ValueCallback<Uri> getUploadMessage() {
			return mUploadMessage;
		}

		/**
		 * The alert text must be URL-encoded JSON with "msg" and "btn". If decoding or parsing
		 * fails, the platform's default alert is used, with the message already decoded if
		 * decoding itself succeeded.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			LogUtil.i("message = "+message);
			try {
				message = URLDecoder.decode(message, "utf-8");
				JSONObject json = new JSONObject(message);
				String content = json.optString("msg");
				String msg = json.optString("btn");

				DialogUtil.showDialog(getActivity(), null, content, msg, null,
						new JsAlertCallback(this, result), false);
			} catch (Exception e) {
                return super.onJsAlert(view, url, message, result);
			}

			return true;
		}

		/**
		 * The text must be URL-encoded JSON with "msg", "btn_ok" and "btn_cancel". The two
		 * callbacks confirm or cancel result, so the page's confirm() returns.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			try {
				message = URLDecoder.decode(message, "utf-8");
				JSONObject json = new JSONObject(message);
				String content = json.optString("msg");
				String ok = json.optString("btn_ok");
				String cancel = json.optString("btn_cancel");
				DialogUtil.showDialog(getActivity(), null, content, ok, cancel,
						new JsConfirmOkCallback(this, result), true, false, false, false,
						new JsConfirmCancelCallback(this, result));
			} catch (Exception e) {
                return super.onJsConfirm(view, url, message, result);
			}
			return true;
		}

		/**
		 * Shows a native dialog with one text field filled with the default value. OK, Cancel and
		 * the back key each get a callback holding result, so the page's prompt() always gets an
		 * answer.
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("温馨提示").setMessage(message);
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);
			b.setView(et).setPositiveButton("确定", new JsPromptOkListener(this, result,et))
					.setNeutralButton("取消", new JsPromptNeutralCallback(this, result))
					.setOnCancelListener(new JsPromptCancelCallback(this, result));
			b.create().show();
			return true;
		}
	}

	/**
	 * Handles the choices in the image picker dialog opened by the file chooser methods.
	 */
	private View.OnClickListener pickerClickListener = new PickerClickListener(this);

	/**
	 * Set by a show_share_btn command. Until then it is null, and the share command that
	 * handleClick builds contains the text "null".
	 */
	private String shareParams;
}
