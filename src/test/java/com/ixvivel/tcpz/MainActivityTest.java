/*
 * Drives MainActivity under Robolectric, each test resetting the host itself. Logged in, it starts
 * on the selected home tab, whose web view loads the portal page. The discovery tab lists the
 * backend's channels and opens VideoListActivity for the tapped one, whose title and rows come
 * from that channel. With the backend host in Servers.DOWN, the discovery request ends in the
 * slow-network toast.
 */
package com.ixvivel.tcpz;

import static com.ixvivel.tcpz.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.tcpz.model.discovery.VideoChannel;
import com.ixvivel.tcpz.ui.discovery.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheHomeTabWhichLoadsItsLink() throws Exception {
        TestHost.reset();
        TestHost.login();
        MainActivity activity = TestHost.open(MainActivity.class);
        assertTrue(activity.findViewById(R.id.act_main_tab_home).isSelected());
        WebView web = activity.findViewById(R.id.activity_main_webview);
        assertEquals("http://www.portal.example/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void discoveryTabListsTheChannelsAndOpensOne() throws Exception {
        TestHost.reset();
        MainActivity activity = TestHost.open(MainActivity.class);
        activity.findViewById(R.id.act_main_tab_discovery).performClick();
        TestHost.idle();
        ListView channels = activity.findViewById(R.id.frag_video_channel_list);
        // The backend lists four channels; the second row, 美食 with id 2, is tapped below.
        await(() -> channels.getCount() == 4);
        TestHost.idle();
        assertEquals("美食", ((TextView) channels.getChildAt(1)).getText().toString());
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", ((VideoChannel) next.getSerializableExtra("videoChannel")).getId());
        // The captured intent is opened by hand, because Robolectric only records the start.
        VideoListActivity videos = TestHost.open(VideoListActivity.class, next);
        ListView list = videos.findViewById(R.id.frag_tab_index_indicator_refreshlistview);
        await(() -> list.getCount() == 6 + 2); // with the pull header and the load-more footer
        assertEquals("美食", ((TextView) videos.findViewById(R.id.title_tv_text)).getText().toString());
    }

    @Test
    public void discoveryTabToastsAFailedRequest() throws Exception {
        TestHost.reset();
        // Requests to this host fail, so the channel request errors.
        Servers.DOWN.add("api.backend.example");
        MainActivity activity = TestHost.open(MainActivity.class);
        activity.findViewById(R.id.act_main_tab_discovery).performClick();
        await(() -> "网络加载较慢".equals(ShadowToast.getTextOfLatestToast()));
    }
}
