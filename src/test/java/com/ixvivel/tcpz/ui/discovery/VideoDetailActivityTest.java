/*
 * Checks the video detail screen against stub media and a stub backend: playback controls, times
 * and seeking, stalls and errors, full screen with its end layout and next video, picture and
 * video ads, sharing with or without login, and the WebView below the player. open() registers a
 * fake media duration for the video's URL, starts the screen through ActivityNavigator and keeps
 * it in a. until() polls the player by advancing time, and await() waits on backend records. The
 * field info holds the media last passed to media(), so events scheduled on it apply to the video
 * opened last.
 */
package com.ixvivel.tcpz.ui.discovery;

import static com.ixvivel.tcpz.TestHost.app;
import static com.ixvivel.tcpz.TestHost.await;
import static com.ixvivel.tcpz.TestHost.idleFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;
import com.ixvivel.tcpz.ZanApplication;
import com.ixvivel.tcpz.bean.CommonSettings;
import com.ixvivel.tcpz.ui.APPWebActivity;
import com.ixvivel.tcpz.ui.ActivityNavigator;
import com.ixvivel.tcpz.ui.account.PhoneLoginActivity;
import com.tencent.mm.sdk.WXApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import stubs.Backend;
import stubs.CommonApi;
import stubs.LoginApi;
import stubs.VideoApi;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    /**
     * Base of the backend URLs that Backend.REQUESTS is compared against.
     */
    static final String API = "http://api.backend.example/v1/";
    /**
     * Overwritten by every media() call, including the one inside open().
     */
    ShadowMediaPlayer.MediaInfo info;
    VideoDetailActivity a;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Replaces the active network with a connected one of the given type. setUp uses Wi-Fi; mobile
     * data makes the screen ask before playing.
     */
    static void network(int type) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    /**
     * Finds the stub video with this id; get() throws if there is none.
     */
    static JSONObject video(String id) {
        return VideoApi.videos().stream().filter(v -> v.getString("id").equals(id)).findFirst().get();
    }

    /**
     * MediaInfo takes the duration and a 100 ms preparation delay. Registering it under the URL
     * lets ShadowMediaPlayer prepare and play that source.
     */
    ShadowMediaPlayer.MediaInfo media(String url, int ms) {
        info = new ShadowMediaPlayer.MediaInfo(ms, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    /**
     * The stub gives video_duration in seconds and the media is registered in milliseconds. For
     * video 101, 35 s becomes 35000 ms, which is the 00:35 end time checked in the first test.
     */
    ActivityController<VideoDetailActivity> open(String id) {
        JSONObject v = video(id);
        media(v.getString("video_url"), v.getIntValue("video_duration") * 1000);
        ActivityNavigator.toVideoDetail(app(), id, v.getString("title"), v.getString("cid"), v.getString("video_url"),
                v.getString("video_cover"), v.getString("web_url"), v.getIntValue("video_duration"), null);
        ActivityController<VideoDetailActivity> c = TestHost.setup(Robolectric.buildActivity(VideoDetailActivity.class,
                shadowOf(app()).getNextStartedActivity()));
        a = c.get();
        return c;
    }

    /**
     * Polls up to 300 times, each time sleeping 10 ms of real time and running idleFor(20). The
     * final assert makes a condition that never holds fail the test instead of passing silently.
     */
    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    void playing() throws Exception {
        until(a.videoView::isPlaying);
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    static void touch(View v) {
        // A lone ACTION_DOWN at (5, 5) is enough to toggle the controls; no ACTION_UP is sent.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    static void back(Activity a) {
        // Calls onKeyDown directly, so the activity's own back handling decides whether to leave
        // full screen or finish.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static View dialogView(int id) {
        // Looks the view up in whichever dialog was shown last.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void playsPausesShowsTimesSeeksAndCompletes() throws Exception {
        open("101");
        assertTrue(a.placeholderView.hasController());
        await(() -> shown(a.loadingBar));
        assertFalse(shown(a.placeholderView));
        playing();
        assertFalse(shown(a.loadingBar));
        assertNull(a.findViewById(R.id.ad_view));
        // About 3 s into a 35 s video the seek bar reads 8 of 100, since 3/35 is 8.6 and the
        // fraction is cut off.
        idleFor(3100);
        assertEquals("00:02", a.startTimeView.getText().toString());
        assertEquals("00:35", a.endTimeView.getText().toString());
        assertEquals(8, a.progressSeekBar.getProgress());
        touch(a.videoView);
        // The controls are still shown 2.9 s after a touch and gone 3.1 s after it.
        idleFor(2900);
        assertTrue(shown(a.mediaControllerLayout) && shown(a.playButton));
        idleFor(200);
        assertFalse(shown(a.mediaControllerLayout) || shown(a.playButton) || shown(a.backButton));
        touch(a.videoView);
        assertTrue(shown(a.mediaControllerLayout) && shown(a.playButton));
        a.playButton.performClick();
        assertFalse(a.videoView.isPlaying());
        // Pausing dims the player; resuming removes the dim view.
        assertTrue(shown(a.dimView));
        a.playButton.performClick();
        assertTrue(a.videoView.isPlaying());
        assertFalse(shown(a.dimView));

        a.onStartTrackingTouch(a.progressSeekBar);
        // On a 0–100 bar, 50 is half of 35 s, or 17.5 s. While dragging, the start time already
        // shows 00:17, and the seek lands at 17500 ms or later.
        a.progressSeekBar.setProgress(50);
        assertEquals("00:17", a.startTimeView.getText().toString());
        a.onStopTrackingTouch(a.progressSeekBar);
        idleFor(100);
        assertTrue(a.videoView.isPlaying() && a.videoView.getCurrentPosition() >= 17500);
        // 17.5 s plus 18 s passes the 35 s end. The completed state shows the placeholder, play
        // button and dim view, but not the share end layout, which appears only in the full-screen
        // test.
        idleFor(18000);
        assertFalse(a.videoView.isPlaying());
        assertTrue(shown(a.placeholderView) && shown(a.playButton) && shown(a.dimView));
        assertFalse(shown(a.findViewById(R.id.act_video_detial_rl_share)));
    }

    @Test
    public void stallsTwiceThenPausesAndRetriesAfterAnError() throws Exception {
        open("101");
        // Two stalls of 200 ms each, at 0.5 s and 1.5 s. After them playback is paused with the
        // network toast and no loading bar.
        info.scheduleBufferUnderrunAtOffset(500, 200);
        info.scheduleBufferUnderrunAtOffset(1500, 200);
        playing();
        idleFor(2500);
        assertEquals("网络不通畅，请稍后再继续播放", ShadowToast.getTextOfLatestToast());
        assertFalse(a.videoView.isPlaying());
        assertTrue(shown(a.dimView) && !shown(a.loadingBar));

        open("102");
        // An error 1 s into video 102 stops playback without a loading bar. Removing the event
        // lets the play button retry and play.
        ShadowMediaPlayer.MediaEvent error = info.scheduleErrorAtOffset(1000, 1, 0);
        playing();
        idleFor(1100);
        assertFalse(a.videoView.isPlaying() || shown(a.loadingBar));
        info.removeEvent(error);
        a.playButton.performClick();
        assertTrue(shown(a.loadingBar));
        playing();
    }

    @Test
    public void fullscreenEndLayoutNextVideoAndBack() throws Exception {
        ActivityController<VideoDetailActivity> c = open("101");
        // Video 102 is registered as 62 s long, so after switching to it the end time reads 01:02.
        media(video("102").getString("video_url"), 62000);
        playing();
        a.findViewById(R.id.act_video_detail_iv_fullscreen).performClick();
        // Full screen turns the screen landscape and hides the views below the player; back
        // restores portrait without finishing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertFalse(shown(a.findViewById(R.id.act_video_detail_fl_otherview)));
        back(a);
        assertFalse(a.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertTrue(shown(a.findViewById(R.id.act_video_detail_fl_otherview)));
        // The next-video request is made for the current video's cid and id.
        await(() -> Backend.REQUESTS.contains(API + "video/next?cid=1&id=101"));

        a.findViewById(R.id.act_video_detail_iv_fullscreen).performClick();
        // 36 s of full-screen playback passes the 35 s end. The end layout then shows this title,
        // four share targets and the next video's title.
        idleFor(36000);
        assertTrue(shown(a.findViewById(R.id.act_video_detial_rl_share)));
        assertEquals("办公室里的意外惊喜", ((TextView) a.findViewById(R.id.act_video_detial_tv_endtitle)).getText());
        assertEquals(4, ((GridView) a.findViewById(R.id.act_video_detail_gv_share)).getAdapter().getCount());
        assertEquals(video("102").getString("title"), ((TextView) a.findViewById(R.id.act_video_detial_tv_nexttitle)).getText());
        ((GridView) a.findViewById(R.id.act_video_detail_gv_share)).performItemClick(null, 1, 1);
        // Share item 1 sends a WeChat request with scene 1.
        assertEquals(1, ((WXApi.ShareReq) WXApi.lastReq).scene);
        a.findViewById(R.id.act_video_detail_ll_next).performClick();
        // Tapping next loads the next video's web page and plays its media; new next and
        // share-info requests follow for id 102.
        assertEquals(video("102").getString("web_url"), shadowOf(a.webView).getLastLoadedUrl());
        playing();
        idleFor(1000);
        assertEquals("01:02", a.endTimeView.getText().toString());
        await(() -> Backend.REQUESTS.contains(API + "video/next?cid=1&id=102")
                && Backend.REQUESTS.contains(API + "share/info?content_type=video&id=102"));

        back(a);
        assertFalse(a.isFinishing());
        // The first back does not finish the screen; the second does.
        back(a);
        assertTrue(a.isFinishing());
        // After pause, stop and destroy, playback has stopped and the page has been told to run
        // window_close().
        c.pause().stop().destroy();
        assertFalse(a.videoView.isPlaying());
        assertEquals("javascript: window_close()", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void pictureAdCountsDownOpensItsLinkAndIsReported() throws Exception {
        // Video 113 has a picture ad. It covers the player, which stays stopped, and the ad counts
        // down from 4 s.
        open("113");
        await(() -> a.findViewById(R.id.ad_view) != null);
        View ad = a.findViewById(R.id.ad_view);
        assertTrue(shown(ad) && !a.videoView.isPlaying());
        TextView remain = a.findViewById(R.id.ad_tv_remain_time);
        assertEquals("广告时间4秒", remain.getText().toString());
        // The ad's own full-screen and back buttons switch orientation just as the player's do.
        a.findViewById(R.id.ad_iv_to_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.ad_iv_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Tapping the ad opens its linkUrl in APPWebActivity without stopping the countdown: 1.5 s
        // later it reads 3 s.
        ad.performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(VideoApi.ad().getString("linkUrl"), web.getStringExtra("link"));
        idleFor(1500);
        assertEquals("广告时间3秒", remain.getText().toString());
        until(() -> !shown(ad));
        playing();
        // One ad read is reported once the ad is gone and the video plays, with play_time 5 and an
        // empty uid while logged out.
        await(() -> VideoApi.adReads().size() == 1);
        assertEquals("{\"ad_id\":\"9001\",\"art_id\":\"113\",\"play_time\":\"5\",\"uid\":\"\",\"uuid\":\"" + app().uuid
                + "\"}", VideoApi.adReads().get(0).toJSONString());
    }

    @Test
    public void videoAdPlaysThroughTheProxyAndNoAdOnMobileData() throws Exception {
        VideoApi.ad().put("showType", "video");
        // A video ad is played from the proxy URL, so its 3000 ms media must be registered under
        // that URL and not the ad's own videoUrl.
        String proxied = ZanApplication.getProxy(app()).getProxyUrl(VideoApi.ad().getString("videoUrl"));
        ShadowMediaPlayer.MediaInfo adMedia = media(proxied, 3000);
        open("113");
        until(() -> a.adVideoView != null && a.adVideoView.isPlaying());
        idleFor(1000);
        // 1 s into the 3 s ad the countdown reads 2 s; the report then carries a play_time of 3.
        assertEquals("广告时间2秒", ((TextView) a.findViewById(R.id.ad_tv_remain_time)).getText().toString());
        idleFor(2500);
        playing();
        await(() -> VideoApi.adReads().size() == 1);
        assertEquals("3", VideoApi.adReads().get(0).getString("play_time"));

        // On mobile data, video 114 first asks to confirm data use. After OK it plays with no ad
        // view, although ad/info for 114 was still requested.
        network(ConnectivityManager.TYPE_MOBILE);
        open("114");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您当前正在使用移动网络，播放视频将消耗流量",
                ((TextView) dialogView(R.id.dialog_prompt_tv_msg)).getText().toString());
        dialogView(R.id.dialog_prompt_btn_ok).performClick();
        playing();
        assertNull(a.findViewById(R.id.ad_view));
        assertTrue(Backend.REQUESTS.contains(API + "ad/info?id=114"));
    }

    @Test
    public void sharesFromTheDialogAndGetsARedPacket() throws Exception {
        // Logged in, so the share-info request carries uid=10001.
        TestHost.login();
        open("101");
        playing();
        await(() -> Backend.REQUESTS.contains(API + "share/info?content_type=video&id=101&uid=10001"));
        a.findViewById(R.id.act_video_detail_iv_share).performClick();
        // Opening the share dialog pauses playback; the dialog offers six targets.
        assertFalse(a.videoView.isPlaying());
        GridView grid = (GridView) dialogView(R.id.dialog_share_gv);
        assertEquals(6, grid.getAdapter().getCount());
        // Item 0 shares the video's web_url with scene 0. Playback then resumes, and a red-packet
        // popup showing +0.5 appears and is gone 5 s later.
        grid.performItemClick(null, 0, 0);
        TestHost.idle();
        WXApi.ShareReq req = (WXApi.ShareReq) WXApi.lastReq;
        assertEquals(video("101").getString("web_url"), req.url);
        assertEquals(0, req.scene);
        assertTrue(a.videoView.isPlaying());
        await(() -> shadowOf(app()).getLatestPopupWindow() != null);
        assertEquals("分享获得\n+0.5", ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_popupwindow_red_packet_tv)).getText().toString());
        assertEquals("1", VideoApi.shares().get(0).getString("type"));
        idleFor(5000);
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void shareNeedsLoginWhenTheSettingsSaySo() throws Exception {
        // With this setting on and nobody logged in, the share button starts the login screen for
        // a result and requests no share info.
        app().appSettings.setVideo_share_need_login(true);
        open("101");
        playing();
        a.findViewById(R.id.act_video_detail_iv_share).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(Backend.REQUESTS.stream().anyMatch(r -> r.contains("share/info")));

        ActivityController<PhoneLoginActivity> lc = Robolectric.buildActivity(PhoneLoginActivity.class, login);
        // Setting a calling activity makes login end with RESULT_OK instead of starting
        // MainActivity, as the null next activity confirms.
        shadowOf(lc.get()).setCallingActivity(new ComponentName(app(), VideoDetailActivity.class));
        PhoneLoginActivity l = lc.setup().get();
        ((TextView) l.findViewById(R.id.act_login_edt_phone)).setText("13800138000");
        l.findViewById(R.id.act_login_tv_get_msg_code).performClick();
        await(() -> !LoginApi.sentCodes("13800138000").isEmpty());
        ((TextView) l.findViewById(R.id.act_login_edt_msg_code)).setText(LoginApi.sentCodes("13800138000").get(0));
        // Cleared so the check below sees only activities the login tap starts.
        shadowOf(app()).clearNextStartedActivities();
        l.findViewById(R.id.act_login_btn_ok).performClick();
        await(l::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Destroyed like a closed screen so its code countdown stops.
        lc.destroy(); // as the system does with a closed screen: its countdown stops

        // Passing the login result back opens the share dialog and requests share info with the
        // new uid.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        await(() -> ShadowDialog.getLatestDialog() != null && dialogView(R.id.dialog_share_gv) != null);
        assertTrue(Backend.REQUESTS.contains(API + "share/info?content_type=video&id=101&uid=10001"));
    }

    @Test
    public void webPageCookiesAgentProtocolAndRetry() throws Exception {
        // A JSON round trip builds a new settings object from the stub settings, so the app gets
        // the backend's full settings.
        app().appSettings = JSON.parseObject(CommonApi.settings().toJSONString(), CommonSettings.class);
        open("101");
        playing();
        // Before login, no uid is set in the portal domain's cookie.
        assertFalse(CookieManager.getInstance().getCookie(".portal.example").contains("uid="));
        assertTrue(a.webView.getSettings().getUserAgentString().endsWith(" zhjky_tcpz_1 safari webkit;"));
        assertNotNull(shadowOf(a.webView).getJavascriptInterface("jkyjs"));

        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // The clipboard action puts the query text, abc, on the clipboard.
        client.shouldOverrideUrlLoading(a.webView, "jkyprotocol://clipboard?abc");
        assertEquals("abc", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText());
        client.shouldOverrideUrlLoading(a.webView, "http://www.portal.example/video/105.html");
        assertEquals(APPWebActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // A share request with check_login true while logged out pauses playback and prompts. OK
        // starts login for a result, and the result sets uid and app_cookie_info cookies before
        // the share dialog opens.
        client.shouldOverrideUrlLoading(a.webView, "jkyprotocol://share?" + URLEncoder.encode("{\"code\":\"success\","
                + "\"check_login\":true,\"share\":\"1:2\",\"link\":\"http://l/\",\"token\":\"t\"}", "utf-8"));
        assertFalse(a.videoView.isPlaying());
        assertEquals("登录后才可分享哦", ((TextView) dialogView(R.id.dialog_prompt_tv_msg)).getText().toString());
        dialogView(R.id.dialog_prompt_btn_ok).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
        TestHost.login();
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        String cookies = CookieManager.getInstance().getCookie(".portal.example");
        assertTrue(cookies, cookies.contains("uid=10001") && cookies.contains("app_cookie_info=tcpz_android"));
        // This dialog has two targets, against six in the dialog opened from the share button.
        assertEquals(2, ((GridView) dialogView(R.id.dialog_share_gv)).getAdapter().getCount());

        JSONObject v = video("102");
        // newvideo takes URL-encoded JSON with videourl, weburl and id, and loads the weburl into
        // the page.
        client.shouldOverrideUrlLoading(a.webView, "jkyprotocol://newvideo?" + URLEncoder.encode(JSON.toJSONString(
                java.util.Map.of("videourl", v.get("video_url"), "weburl", v.get("web_url"), "id", "102")), "utf-8"));
        assertEquals(v.getString("web_url"), shadowOf(a.webView).getLastLoadedUrl());

        // A host-lookup error swaps the page for the error layout. Its button reloads once, and a
        // new page reaching 100 percent shows the page again.
        client.onReceivedError(a.webView, WebViewClient.ERROR_HOST_LOOKUP, "x", v.getString("web_url"));
        assertTrue(shown(a.errorLayout) && !shown(a.webView));
        assertEquals("网络出错，请检查网络设置", a.errorInfoView.getText().toString());
        a.findViewById(R.id.act_webview_error_btn).performClick();
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        client.onPageStarted(a.webView, v.getString("web_url"), null);
        shadowOf(a.webView).getWebChromeClient().onProgressChanged(a.webView, 100);
        assertTrue(!shown(a.errorLayout) && shown(a.webView));
        // Starts as true, so only an explicit refusal from the cancel button can make it false.
        boolean[] located = {true};
        shadowOf(a.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(v.getString("web_url"), (o, allow, retain) -> located[0] = allow);
        dialogView(R.id.dialog_prompt_btn_cancel).performClick();
        TestHost.idle();
        assertFalse(located[0]);
    }
}
