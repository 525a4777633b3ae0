/*
 * Exercises APPWebActivity under Robolectric by calling its WebViewClient and WebChromeClient
 * directly and reading the shadow WebView, so no real page runs. A test opens the screen with a
 * link and often marks the current page with at(). It then feeds custom-scheme URLs through go()
 * or calls the jkyjs bridge object, and checks the started intents, dialogs, toasts, cookies,
 * clipboard and loaded URLs. The two shadows replace media scanning and chooser-result parsing, so
 * camera and file-chooser flows resolve to plain file URIs. Fields a and wv hold the screen and
 * web view from the latest open(), and every helper acts on them.
 */
package com.ixvivel.tcpz.ui;

import static com.ixvivel.tcpz.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.net.*;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.ixvivel.libs.photos.PhotoHelper;
import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;
import com.ixvivel.tcpz.bean.UpdateInfo;
import com.tencent.mm.pay.WechatPay;
import com.tencent.mm.sdk.WXApi;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URLEncoder;
import java.util.*;

import cn.xiaoneng.uiapi.Ntalker;
import stubs.VideoApi;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {APPWebActivityTest.MediaScanner.class, APPWebActivityTest.ChooserResult.class})
public class APPWebActivityTest {

	/** The system's media scanner, which a camera intent's file output goes through. */
	@Implements(MediaStore.class)
	public static class MediaScanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returns the file's URI unchanged, so a scanned file needs no media database entry.
			return Uri.fromFile(file);
		}
	}

	/** The WebView provider's reading of a file chooser result. */
	@Implements(WebChromeClient.FileChooserParams.class)
	public static class ChooserResult {
		@Implementation
		protected static Uri[] parseResult(int resultCode, Intent data) {
			// A non-OK code or missing data yields null, which the chooser callback gets as no
			// selection; otherwise the single picked URI.
			return resultCode != Activity.RESULT_OK || data == null ? null : new Uri[] {data.getData()};
		}
	}

	// P is the custom scheme prefix of page actions; go(P + name + "?" + argument) simulates the
	// page navigating to that action.
	static final String PAGE = "http://www.portal.example/a.html", P = "jkyprotocol://";
	APPWebActivity a;
	WebView wv;

	@Before
	public void setUp() throws Exception {
		reset();
		app().appSettings.setDomain_cookie(".portal.example"); // as the backend's settings give
	}

	void open(String link) {
		// Each call replaces a and wv, so the helpers act on the newest screen while earlier ones
		// stay open.
		a = TestHost.open(APPWebActivity.class, new Intent(app(), APPWebActivity.class).putExtra("link", link));
		wv = a.findViewById(R.id.activity_main_webview);
	}

	/** The page that the screen shows now, as the web view reports its start. */
	void at(String url) {
		// Reporting a page start sets the page the screen treats as current; the other-sites test
		// shows that routing and the bridge check it.
		client().onPageStarted(wv, url, null);
	}

	ShadowWebView sw() {
		return shadowOf(wv);
	}

	WebViewClient client() {
		return sw().getWebViewClient();
	}

	WebChromeClient chrome() {
		return sw().getWebChromeClient();
	}

	APPWebActivity.JavaScriptInterfaceJKY js() {
		return (APPWebActivity.JavaScriptInterfaceJKY) sw().getJavascriptInterface("jkyjs");
	}

	boolean go(String url) {
		// Calls the client directly, then idles the main looper so posted work such as started
		// activities and dialogs is done before the checks.
		boolean handled = client().shouldOverrideUrlLoading(wv, url);
		idle();
		return handled;
	}

	Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	String screen() {
		// Strips the package part, so ".ui.discovery.VideoSearchActivity" becomes
		// "VideoSearchActivity"; it throws if no activity was started.
		return next().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	void tap(int id) {
		a.findViewById(id).performClick();
	}

	boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String title() {
		return ((TextView) a.findViewById(R.id.title_tv_text)).getText().toString();
	}

	void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "utf-8");
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String clip(Context c) {
		// Reads the text of the first clip item; it throws if nothing has been copied.
		return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(int id) {
		// Idles after the click so that listeners which post to the looper have run.
		dialog().findViewById(id).performClick();
		idle();
	}

	static String cookie(String domain) {
		return CookieManager.getInstance().getCookie(domain);
	}

	static File png(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 1600x1200 source lets the image-input test check that it is scaled to 800 pixels
			// wide.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	static WebChromeClient.FileChooserParams accept(String type) {
		// Only the accept type matters in this params object: it chooses between the picture
		// dialog and the unsupported-type toast.
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] {type}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
	}

	@Test
	public void opensWithAgentCookiesBridgeAndNewIntent() {
		// Two cookie domains are set so the test can check that the same cookie string lands under
		// the settings domain and under .portal-a.example.
		app().appSettings.setDomain_cookie(".extra.example");
		app().appSettings.setCookie_info("ci1");
		open(PAGE);
		assertTrue(wv.getSettings().getUserAgentString().endsWith(" zhjky_tcpz_1 safari webkit;") && js() != null);
		assertEquals(PAGE + "|加载中...", sw().getLastLoadedUrl() + "|" + title());
		assertEquals("app_version=1; app_channel=; app_cookie_info=ci1", cookie(".extra.example"));
		assertEquals(cookie(".extra.example"), cookie(".portal-a.example"));

		login();
		// A second screen built after login() from the same intent is expected to write the user
		// cookie with uid 10001; newIntent must then load the new link in that instance.
		ActivityController<APPWebActivity> c = Robolectric.buildActivity(APPWebActivity.class, a.getIntent()).setup();
		assertTrue(cookie(".portal-f.example").startsWith("uid=10001; openid=; wechat_id=; uc_userinfo="));
		c.newIntent(new Intent().putExtra("link", PAGE + "?b"));
		assertEquals(PAGE + "?b", shadowOf((WebView) c.get().findViewById(R.id.activity_main_webview)).getLastLoadedUrl());
	}

	@Test
	public void offlineErrorActionLinkAndBaiduFirst() {
		// With no active network, opening a page shows the error view.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(PAGE);
		assertTrue(shown(R.id.act_webview_error));
		// A tel: link is handed to the dialer, and the screen finishes at once.
		open("tel:10086");
		assertEquals(Intent.ACTION_DIAL, next().getAction());
		assertTrue(a.isFinishing());

		String link = "http://p.qiao.baidu.com/im/index?siteid=1", baidu = "https://www.baidu.com/";
		// For this chat link, a home page loads first with the content hidden; its finish loads
		// the real link, and the link's finish shows the content.
		open(link);
		assertEquals(baidu, sw().getLastLoadedUrl());
		assertFalse(shown(R.id.act_webView_content));
		client().onPageFinished(wv, baidu);
		assertEquals(link, sw().getLastLoadedUrl());
		client().onPageFinished(wv, link);
		assertTrue(shown(R.id.act_webView_content));
		// With both pages in history, back still finishes the screen instead of returning to the
		// home page.
		sw().pushEntryToHistory(baidu);
		sw().pushEntryToHistory(link);
		back();
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadingDialogProgressTimeoutErrorRetryTitle() {
		open(PAGE);
		View bar = a.findViewById(R.id.activity_main_webview_tv_progress);
		int width = a.getResources().getDisplayMetrics().widthPixels;
		client().onPageStarted(wv, PAGE, null);
		assertTrue(dialog().isShowing());
		// The bar starts at 5% of the screen width and then follows progress: on a 480-pixel
		// screen it is 24 pixels at the start and 240 at 50.
		assertEquals((int) (width * 0.05f), bar.getLayoutParams().width);
		chrome().onProgressChanged(wv, 50);
		assertEquals(width / 2, bar.getLayoutParams().width);
		// After 30 seconds of looper time, the loading dialog is expected to close by timeout even
		// though the page has not finished.
		idleFor(30000);
		assertFalse(dialog().isShowing());
		chrome().onProgressChanged(wv, 100);
		assertEquals(View.GONE, bar.getVisibility());

		// After an error, progress keeps the error view up; the retry button reloads, and a fresh
		// start with progress shows the web view again.
		client().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "net", PAGE);
		chrome().onProgressChanged(wv, 80);
		assertTrue(shown(R.id.act_webview_error) && !wv.isShown());
		tap(R.id.act_webview_error_btn);
		assertEquals(1, sw().getReloadInvocations());
		client().onPageStarted(wv, PAGE, null);
		chrome().onProgressChanged(wv, 80);
		assertTrue(!shown(R.id.act_webview_error) && wv.isShown());

		chrome().onReceivedTitle(wv, "商品详情");
		assertEquals("商品详情", title());
		// Some received titles are replaced by the loading placeholder, as this second title
		// shows.
		chrome().onReceivedTitle(wv, "百度一下，你就知道");
		assertEquals("加载中...", title());
	}

	@Test
	public void linksAreRouted() throws Exception {
		open(PAGE);
		at(PAGE);
		// curpageload carries a URL-encoded address that is loaded in place, and the link counts
		// as handled.
		assertTrue(go(P + "curpageload?" + enc(PAGE + "?x=1")));
		assertEquals(PAGE + "?x=1", sw().getLastLoadedUrl());
		// A plain https link is left for the web view to load itself.
		assertFalse(go("https://www.portal.example/d.html"));
		// Each row holds a link and the expected action plus data; sms: must become a SENDTO
		// intent with smsto: data.
		String[][] routes = {{"tel:10086", Intent.ACTION_DIAL + "tel:10086"}, {"sms:10086", Intent.ACTION_SENDTO + "smsto:10086"},
				{"weixin://dl/x", Intent.ACTION_VIEW + "weixin://dl/x"}};
		for (String[] r : routes) {
			assertTrue(go(r[0]));
			Intent i = next();
			assertEquals(r[1], i.getAction() + i.getDataString());
		}
		sw().pushEntryToHistory(PAGE);
		sw().pushEntryToHistory(PAGE + "?c");
		// With two history entries, about:blank is consumed by going back one page.
		assertTrue(go("about:blank"));
		assertEquals(1, sw().getGoBackInvocations());
	}

	@Test
	public void titleButtonsShowAndAct() throws Exception {
		app().appSettings.setAppid("wxSettings");
		open(PAGE);
		// The share payload carries its own appid, yet the share config is expected to use the
		// appid from app settings.
		go(P + "show_share_btn?" + enc("{'code':'success','link':'http://s.example/p','appid':'wxPage'}"));
		assertTrue(shown(R.id.title_iv_right));
		tap(R.id.title_layout_right);
		assertTrue(dialog().isShowing());
		assertEquals("wxSettings", ShareConfig.getInstance(app()).getWXAppid());
		go(P + "show_search_btn");
		tap(R.id.title_layout_right);
		assertEquals("VideoSearchActivity", screen());
		// A new page start hides the right title button that the previous page showed.
		client().onPageStarted(wv, PAGE, null);
		assertFalse(shown(R.id.title_iv_right));
		go(P + "show_record_btn");
		// show_record_btn shows only the record button; show_record_search_btn adds the search
		// icon as well.
		assertTrue(shown(R.id.title_layout_right_record) && !shown(R.id.title_iv_right));
		go(P + "show_record_search_btn");
		assertTrue(shown(R.id.title_iv_right));
	}

	@Test
	public void recordDialogRecordsPicksOrCancels() throws Exception {
		open(PAGE);
		tap(R.id.title_layout_right_record);
		click(R.id.tv_record);
		assertEquals("RecordActivity", screen());
		// A source that returns ERROR_INVALID_OPERATION makes recording fail, which must give the
		// no-permission toast and start no screen.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				return android.media.AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		go(P + "record_video");
		click(R.id.tv_record);
		assertEquals("没有录音权限", toast());
		ShadowAudioRecord.clearSource();
		assertNull(next());
		go(P + "record_video");
		click(R.id.tv_cancel);
		assertFalse(dialog().isShowing());

		go(P + "record_video");
		click(R.id.tv_sys_gallery);
		// A content URI that resolves to no file must fail the selection with a toast.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/9")));
		assertEquals("视频选择失败，请重新选择", toast());
		// Each row holds a file name, a size in bytes and the expected toast, where null means
		// success. 501<<20 is 525,336,576 bytes, just over 500 MiB, so that file fails the size
		// check, and the 2-byte .avi fails the format check.
		Object[][] picks = {{"a.mp4", 2L, null}, {"b.avi", 2L, "仅支持MP4格式的视频，请重新选择"}, {"c.mp4", 501L << 20, "请上传小于500MB的视频"}};
		for (Object[] p : picks) {
			File f = new File(a.getCacheDir(), (String) p[0]);
			try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
				r.setLength((Long) p[1]);
			}
			go(P + "record_video");
			click(R.id.tv_sys_gallery);
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			// On success the started intent's output extra must be the file path; otherwise the
			// latest toast must match.
			assertEquals(p[2] == null ? f.getPath() : p[2], p[2] == null ? next().getStringExtra("output") : toast());
		}
	}

	@Test
	public void shareActionDialogFailureAndSuccessReport() throws Exception {
		login();
		open(PAGE);
		go(P + "share?" + enc("{'code':'fail'}"));
		assertEquals("分享信息获取失败", toast());
		// Clicking the first grid item shares with the page's appid, and token 9 is appended to
		// the link that ends in "t=".
		go(P + "share?" + enc("{'code':'success','share':'1','link':'http://s.example/p?t=','token':'9',"
				+ "'appid':'wxPage','callback_type':'1','content_type':'goods'}"));
		((GridView) dialog().findViewById(R.id.dialog_share_gv)).performItemClick(null, 0, 0);
		WXApi.ShareReq req = (WXApi.ShareReq) WXApi.lastReq;
		assertEquals("wxPage http://s.example/p?t=9", req.appId + " " + req.url);
		// The share report is recorded asynchronously, so the test polls until VideoApi holds
		// exactly one.
		await(() -> VideoApi.shares().size() == 1);
		assertEquals("{'id':'','uid':'10001','type':'1','content_type':'goods','ret':'0'}", VideoApi.shares().get(0).toJSONString().replace('"', '\''));
	}

	@Test
	public void pageActionsOpenTheirScreens() throws Exception {
		open(PAGE);
		// JSON fields map to extras: videourl to video_url, and video_duration to the int extra
		// duration.
		go(P + "newvideo?" + enc("{'videourl':'http://v.example/1.mp4','title':'猫','id':'7','video_duration':15}"));
		Intent d = next();
		assertEquals("7|猫|http://v.example/1.mp4|15", d.getStringExtra("id") + "|" + d.getStringExtra("title") + "|"
				+ d.getStringExtra("video_url") + "|" + d.getIntExtra("duration", 0));
		go(P + "img_to_big?" + enc("http://img.example/1.jpg"));
		assertTrue(dialog().isShowing());
		// The text is copied without URL decoding, so %20 stays as written.
		go(P + "clipboard?a%20b");
		assertEquals("a%20b", clip(a));

		go(P + "check_update?message=" + enc("修复") + "&constraint=1&downloadurl=" + enc("http://d.example/a.apk") + "&bagname=a.apk&size=12");
		UpdateInfo u = (UpdateInfo) next().getSerializableExtra("version");
		assertEquals("修复|1|http://d.example/a.apk|a.apk|12", u.getMsg() + "|" + u.getConstraint() + "|"
				+ u.getDownload_url() + "|" + u.getApk_name() + "|" + u.getSize());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(a, "com.ixvivel.tcpz.service.UpdateService");
		// With UpdateService listed as running, a new update gives the downloading toast;
		// constraint=0 alone gives the already-latest toast.
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		go(P + "check_update?message=m&downloadurl=u");
		assertEquals("正在下载新版本", toast());
		go(P + "check_update?constraint=0");
		assertEquals("已经是最新版本", toast());
	}

	@Test
	public void specifiedActionWithTypedExtras() {
		open(PAGE);
		at(PAGE);
		String cls = "com.ixvivel.tcpz.ui.discovery.VideoSearchActivity";
		// Arguments after the class are name=value=Type triples; the need_login form starts
		// nothing until login().
		String action = P + "specified_action_need_login?" + cls + "&s=猫=String&b=true=Bool&i=3=Int&l=4=Long&f=1.5=Float&d=2.5=Double";
		go(action);
		assertNull(next());
		login();
		go(action);
		Intent i = next();
		assertEquals(a.getPackageName() + "/" + cls, i.getComponent().flattenToString());
		// Each triple must arrive as its own extra type, for example "l=4=Long" as 4L and
		// "f=1.5=Float" as 1.5f.
		assertEquals(Arrays.asList("猫", true, 3, 4L, 1.5f, 2.5), Arrays.asList(i.getStringExtra("s"), i.getBooleanExtra("b", false),
				i.getIntExtra("i", 0), i.getLongExtra("l", 0), i.getFloatExtra("f", 0), i.getDoubleExtra("d", 0)));
		// A first segment of the form package=class targets another package's component.
		go(P + "specified_action?com.other=com.other.Main&s=x=String");
		assertEquals("com.other/com.other.Main", next().getComponent().flattenToString());
		go(P + "specified_action?" + cls);
		assertEquals("暂无响应", toast());
	}

	@Test
	public void otherSitesCannotOpenScreensLoadOrCallTheBridge() throws Exception {
		open(PAGE);
		// With the current page on another host, no action or bridge call may start a screen or
		// load PAGE; the last load is expected to be the musicClose() script.
		at("http://other.example/");
		go(P + "specified_action?com.other=com.other.Main");
		go(P + "curpageload?" + enc(PAGE));
		js().goNativeActivity("com.ixvivel.tcpz.ui.discovery.VideoSearchActivity", "{}");
		js().login();
		idle();
		assertNull(next());
		assertEquals("javascript: musicClose()", sw().getLastLoadedUrl());
	}

	@Test
	public void backClosesVideoThenHistoryThenScreen() {
		// Runs twice on fresh screens: back_1 goes back one level, and back_all closes the whole
		// screen.
		for (String action : new String[] {"back_1", "back_all"}) {
			open(PAGE);
			sw().pushEntryToHistory(PAGE);
			sw().pushEntryToHistory(PAGE + "?b");
			View video = new View(a);
			boolean[] hidden = {false};
			// The custom view takes the web view's place in the window; the first back must hide
			// it through its callback and reattach the web view before history is used.
			chrome().onShowCustomView(video, () -> hidden[0] = true);
			assertTrue(video.isAttachedToWindow() && !wv.isAttachedToWindow());
			back();
			assertTrue(hidden[0] && !video.isAttachedToWindow() && wv.isAttachedToWindow());
			go(P + action);
			if (action.equals("back_1")) {
				// After back_1 the title is expected to be the page URL with the screen still
				// open, and one more back finishes it.
				assertTrue(PAGE.equals(title()) && !a.isFinishing());
				back();
			}
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void jsBridgeCopiesSharesAndOpens() throws Exception {
		open(PAGE);
		at(PAGE);
		js().copyText("券码123");
		String info = "{'title':'T','intro':'I','link':'http://s.example/l','images_url':['http://img.example/2.jpg']}";
		js().shareDialog("1", info);
		idle();
		assertEquals("券码123", clip(a));
		assertTrue(dialog().isShowing());
		// Scenes 0 and 1 come from "wechat" and "wechat_friend"; each request carries the link,
		// title and intro.
		for (int scene = 0; scene < 2; scene++) {
			js().share(scene == 0 ? "wechat" : "wechat_friend", info);
			idle();
			WXApi.ShareReq req = (WXApi.ShareReq) WXApi.lastReq;
			assertEquals(scene + "|http://s.example/l|T|I", req.scene + "|" + req.url + "|" + req.title + "|" + req.description);
		}
		// The system share copies the title and intro joined by a newline, and the test awaits its
		// alert dialog.
		js().share("wechat_system", info);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("T\nI", clip(a));
		js().goNativeActivity("com.ixvivel.tcpz.ui.discovery.VideoSearchActivity", "{'kw':'猫','n':2}");
		idle();
		Intent i = next();
		assertEquals("猫|2", i.getStringExtra("kw") + "|" + i.getIntExtra("n", 0));
		js().img_to_big("http://img.example/3.jpg");
		js().login();
		js().openAppointedQQ("12345");
		js().openAppointedQQGroup("k9");
		js().refresh();
		idle();
		assertTrue(dialog().isShowing());
		// next() takes the most recently started intent first, so the group chat, the chat and the
		// login screen come out in reverse call order.
		assertTrue(next().getDataString().endsWith("%26k%3Dk9"));
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", next().getDataString());
		assertEquals("PhoneLoginActivity", screen());
		assertEquals(1, sw().getReloadInvocations());
		// goBack(false) is expected to finish the screen even though history exists.
		js().goBack(false);
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void jsBridgeChatsPaysAndLogsOut() throws Exception {
		login();
		open(PAGE);
		sw().pushEntryToHistory(PAGE);
		client().onPageStarted(wv, PAGE, null);
		// Clearing the stub's list makes index 0 this test's chat.
		Ntalker.getInstance().chats.clear();
		js().openXNChat(enc("{'goods_id':'g1','kefuGroupId':'kf_1'}"));
		idle();
		assertEquals("kf_1", Ntalker.getInstance().chats.get(0).groupId);
		// The chat is also expected as a chat_record.db row holding the uid with an "xn" prefix,
		// the goods id and the current page URL.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("chat_record.db").getPath(), null, 0);
				Cursor c = db.rawQuery("SELECT uid, goods_id, web_url FROM chat_record", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("xn10001|g1|" + PAGE, c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}

		js().pay_alipay("order=1");
		idle();
		assertEquals("order=1", PayTask.orders.get(PayTask.orders.size() - 1));
		// Each payment result reaches the page as a payResult(name, success) script call.
		assertEquals("javascript: payResult('alipay', false)", sw().getLastLoadedUrl());
		js().pay_wechat("T1", "0");
		idle();
		assertEquals("javascript: payResult('wechat', false)", sw().getLastLoadedUrl());
		// Marking T1 as paid in the stub makes checkWechatPay report true.
		WechatPay.setPaid("T1");
		js().checkWechatPay();
		idle();
		assertEquals("javascript: payResult('wechat', true)", sw().getLastLoadedUrl());

		js().logout();
		idle();
		assertFalse(app().isLoggedIn);
		// Logout drops the user cookies and leaves only version and channel.
		assertEquals("app_version=1; app_channel=", cookie(".portal-a.example"));
		js().openXNChat(enc("{}"));
		idle();
		assertEquals("PhoneLoginActivity", screen());
	}

	@Test
	public void jsDialogsAnswerThePage() throws Exception {
		open(PAGE);
		// JsPromptResult records the answer; the no-op receiver only satisfies its constructor.
		JsPromptResult alert = new JsPromptResult(r -> { });
		// Alert messages arrive as URL-encoded JSON holding the message and button texts.
		assertTrue(chrome().onJsAlert(wv, PAGE, enc("{'msg':'已领取','btn':'好的'}"), alert));
		assertEquals("已领取", ((TextView) dialog().findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
		click(R.id.dialog_prompt_btn_ok);
		assertTrue(alert.getResult());
		for (int button : new int[] {R.id.dialog_prompt_btn_ok, R.id.dialog_prompt_btn_cancel}) {
			JsPromptResult confirm = new JsPromptResult(r -> { });
			chrome().onJsConfirm(wv, PAGE, enc("{'msg':'删除?','btn_ok':'删除','btn_cancel':'不了'}"), confirm);
			click(button);
			assertEquals(button == R.id.dialog_prompt_btn_ok, confirm.getResult());
		}
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
			JsPromptResult prompt = new JsPromptResult(r -> { });
			// The prompt uses an AlertDialog with an EditText: the positive button returns the
			// edited text and the neutral button null.
			chrome().onJsPrompt(wv, PAGE, "昵称", "小明", prompt);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText("小红");
			d.getButton(button).performClick();
			idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "小红" : null, prompt.getStringResult());
		}
		List<Boolean> located = new ArrayList<>();
		for (int button : new int[] {R.id.dialog_prompt_btn_ok, R.id.dialog_prompt_btn_cancel}) {
			// The prompt dialog also serves geolocation: OK grants and cancel denies, and the list
			// records them in call order.
			chrome().onGeolocationPermissionsShowPrompt(PAGE, (o, allow, retain) -> located.add(allow));
			click(button);
		}
		assertEquals(Arrays.asList(true, false), located);
	}

	@Test
	public void imageInputCameraGalleryScaledOrNull() throws Exception {
		open(PAGE);
		List<Object> answers = new ArrayList<>();
		ValueCallback<Uri[]> page = v -> answers.add(v == null ? null : v[0]);
		// The gallery and camera picks are both expected to answer with this scaled cache file.
		Uri small = Uri.fromFile(new File(a.cacheDir, "upload_image_cache_small.jpg"));
		chrome().onShowFileChooser(wv, page, accept("image/*"));
		click(R.id.dialog_get_pic_gallery);
		ArrayList<String> picked = new ArrayList<>(Arrays.asList(png(new File(a.getCacheDir(), "p.png")).getPath()));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(small.getPath(), o);
		// Only the bounds are decoded; the 1600-pixel-wide source must come out 800 pixels wide.
		assertEquals(800, o.outWidth);

		chrome().onShowFileChooser(wv, page, accept("image/*"));
		click(R.id.dialog_get_pic_camera);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		png(new File(PhotoHelper.getInstance().getCameraPath()));
		// The camera result carries no data, so the image is taken from the camera path written
		// just before.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		chrome().onShowFileChooser(wv, page, accept("image/*"));
		dialog().cancel();
		idle();
		chrome().onShowFileChooser(wv, page, accept("video/*"));
		assertEquals("不支持的文件类型", toast());
		// A cancelled dialog and an unsupported type each answer the page with null.
		assertEquals(Arrays.asList(small, small, null, null), answers);
	}

	@Test
	public void networkAndDownloadBroadcasts() {
		open(PAGE);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Losing connectivity shows the error view; once it returns after an error, the page
		// reloads once.
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(shown(R.id.act_webview_error));
		client().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "net", PAGE);
		shadowOf(cm).setActiveNetworkInfo(on);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, sw().getReloadInvocations());
		a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();
		assertEquals("下载完成", toast());
		// A data: URL download is refused with a toast.
		sw().getDownloadListener().onDownloadStart("data:text/plain,a", "", "", "text/plain", 1);
		assertEquals("无法下载该文件", toast());
	}
}
