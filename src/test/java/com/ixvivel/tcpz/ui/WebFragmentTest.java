/*
 * Drives the first web tab of MainActivity under Robolectric and checks how it loads, shows
 * progress, goes back, routes links and jkyprotocol URLs, serves its JavaScript bridge and answers
 * file-chooser requests. Each test calls open(), which resets shared state, sets the cookie
 * domain, builds MainActivity and keeps the tab's WebView in wv. The helpers go, sw, js and next
 * all act on that WebView and activity, so open() must run before any of them. URLs reach the tab
 * by calling the shadow's WebViewClient directly, not through real page loads.
 */
package com.ixvivel.tcpz.ui;

import static com.ixvivel.tcpz.TestHost.*;
import static com.ixvivel.tcpz.ui.APPWebActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvivel.tcpz.MainActivity;
import com.ixvivel.tcpz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {APPWebActivityTest.MediaScanner.class, APPWebActivityTest.ChooserResult.class})
public class WebFragmentTest {

	ActivityController<MainActivity> c;
	MainActivity m;
	WebView wv;

	// The cookie domain is set before the activity is built, so setup already runs with it.
	void open() throws Exception {
		reset();
		app().appSettings.setDomain_cookie(".portal.example");
		c = Robolectric.buildActivity(MainActivity.class).setup();
		m = c.get();
		idle();
		wv = tab(0).findViewById(R.id.activity_main_webview);
	}

	// Fragments are indexed as the fragment manager lists them; index 0 is the tab titled 首页 in
	// the first test.
	View tab(int i) {
		return m.getSupportFragmentManager().getFragments().get(i).getView();
	}

	ShadowWebView sw() {
		return shadowOf(wv);
	}

	// Hands the URL to the tab's client as a navigation would. A true result means the client took
	// the URL over instead of letting the WebView load it. Queued work then runs, so any activity
	// it starts can be read with next().
	boolean go(String url) {
		boolean handled = sw().getWebViewClient().shouldOverrideUrlLoading(wv, url);
		idle();
		return handled;
	}

	// The bridge is looked up under the name "jkyjs" and cast to the fragment's interface type.
	WebFragment.JavaScriptInterfaceJKY js() {
		return (WebFragment.JavaScriptInterfaceJKY) sw().getJavascriptInterface("jkyjs");
	}

	// Returns null when nothing was started, which the link test relies on.
	Intent next() {
		return shadowOf(m).getNextStartedActivity();
	}

	@Test
	public void tabLoadsWithTitleProgressLogsOutAndSwitchesTab() throws Exception {
		login();
		open();
		View t = tab(0);
		assertEquals("首页", ((TextView) t.findViewById(R.id.title_tv_text)).getText().toString());
		assertEquals(View.INVISIBLE, t.findViewById(R.id.title_iv_left).getVisibility());
		assertEquals("http://www.portal.example/index.html", sw().getLastLoadedUrl());
		assertTrue(wv.getSettings().getUserAgentString().endsWith(" zhjky_tcpz_1 safari webkit;"));
		sw().getWebViewClient().onPageStarted(wv, "http://www.portal.example/index.html", null);
		sw().getWebChromeClient().onProgressChanged(wv, 50);
		// At 50 percent progress the loading dialog is up and the progress bar is half the screen
		// width, for example 540 px on a 1080 px display.
		assertTrue(dialog().isShowing());
		assertEquals(m.getResources().getDisplayMetrics().widthPixels / 2, t.findViewById(R.id.activity_main_webview_tv_progress).getLayoutParams().width);

		// While logged in, the .alpha.example cookie carries the uid; after logout only
		// app_version and app_channel remain.
		assertTrue(cookie(".alpha.example").startsWith("uid=10001; openid=; wechat_id=; uc_userinfo="));
		js().logout();
		idle();
		assertFalse(app().isLoggedIn);
		assertEquals("app_version=1; app_channel=", cookie(".alpha.example"));

		// goTabPos starts an intent rather than switching tabs itself, so the test feeds that
		// intent back through newIntent before checking that tab 1 and the message button are
		// shown.
		js().goTabPos(1, "{}");
		idle();
		c.newIntent(next());
		idle();
		assertTrue(tab(1).isShown() && !t.isShown() && m.findViewById(R.id.act_main_tab_message).isSelected());
	}

	@Test
	public void backGoesBackInTheShownTabAndItsTabTakesItToTheFirstPage() throws Exception {
		open();
		String first = "http://www.portal.example/index.html";
		// Three history entries: back should step from ?b to ?a, and the home tab button should
		// jump to the first entry.
		for (String page : new String[]{first, first + "?a", first + "?b"}) {
			sw().pushEntryToHistory(page); // as the page's links are followed
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m.dispatchKeyEvent(back);
		assertEquals(first + "?a", wv.getUrl());
		m.findViewById(R.id.act_main_tab_home).performClick();
		idle();
		assertEquals(first, wv.getUrl());
		assertFalse(m.isFinishing());
		// With no history left on the first page, back finishes the activity.
		m.dispatchKeyEvent(back);
		assertTrue(m.isFinishing());
	}

	@Test
	public void linksOpenNewScreenOrStayActionsUseThisApp() throws Exception {
		open();
		// A link on the portal domain is taken over and opened in APPWebActivity with the URL in
		// the "link" extra.
		assertTrue(go("https://www.portal.example/goods/1.html"));
		Intent web = next();
		assertEquals(APPWebActivity.class.getName() + " https://www.portal.example/goods/1.html",
				web.getComponent().getClassName() + " " + web.getStringExtra("link"));
		assertTrue(go("weixin://dl/business"));
		// Once a page outside the portal domain has started, specified_action and curpageload have
		// no effect: nothing is loaded or started.
		sw().getWebViewClient().onPageStarted(wv, "http://other.example/", null);
		go("jkyprotocol://specified_action?com.ixvivel.tcpz.ui.discovery.VideoSearchActivity");
		go("jkyprotocol://curpageload?http%3A%2F%2Fwww.portal.example%2F");
		assertEquals("http://www.portal.example/index.html", sw().getLastLoadedUrl());
		assertNull(next());
		sw().getWebViewClient().onPageStarted(wv, "http://www.portal.example/index.html", null);
		// The part after the class name is read as name=value=type, so "n=2=Int" becomes an int
		// extra n of 2.
		go("jkyprotocol://specified_action?com.ixvivel.tcpz.ui.discovery.VideoSearchActivity&n=2=Int");
		Intent i = next();
		assertEquals(m.getPackageName() + "/com.ixvivel.tcpz.ui.discovery.VideoSearchActivity", i.getComponent().flattenToString());
		assertEquals(2, i.getIntExtra("n", 0));
		// An unknown class name ("x") gives the no-response toast instead of starting anything.
		go("jkyprotocol://specified_action?x&n=2");
		assertEquals("暂无响应，请稍后重试", toast());
		go("jkyprotocol://back_1");
		assertTrue(m.isFinishing());
	}

	@Test
	public void imageInputAnswerReturnsToTheTab() throws Exception {
		open();
		List<Uri[]> answers = new ArrayList<>();
		// The chooser callback adds each answer to the list. Choosing the gallery starts a picker,
		// whose "select_result" paths are answered with a file ending
		// upload_image_cache_small.jpg, not with the picked file.
		sw().getWebChromeClient().onShowFileChooser(wv, answers::add, accept("image/*"));
		click(R.id.dialog_get_pic_gallery);
		ArrayList<String> picked = new ArrayList<>(Arrays.asList(png(new File(m.getCacheDir(), "p.png")).getPath()));
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
		assertTrue(answers.get(0)[0].getPath().endsWith("/jky/webusecamora/upload_image_cache_small.jpg"));
		// A video picked from the system gallery as a content URI that cannot be resolved gives
		// the failure toast.
		go("jkyprotocol://record_video");
		click(R.id.tv_sys_gallery);
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/9")));
		assertEquals("视频选择失败，请重新选择", toast());
	}
}
