/*
 * Checks the video list screen for the channel given in the "videoChannel" extra: the first page
 * load, pull-to-refresh, paging through the footer, the empty and error states, and opening an
 * item. open() builds the screen and keeps its refresh list. requests() counts exact list URLs in
 * Backend.REQUESTS, and awaitItems() waits for the adapter count. Servers.DOWN makes the backend
 * host fail, which lets a test check both what the list shows and how many page requests were
 * made.
 */
package com.ixvivel.tcpz.ui.discovery;

import static com.ixvivel.tcpz.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;
import com.ixvivel.tcpz.model.discovery.VideoChannel;
import com.ixvivel.tcpz.model.discovery.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Backend;
import stubs.Servers;
import stubs.VideoApi;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    VideoListActivity activity;
    JKYRefreshListView list;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    void open(String cid, String name) {
        VideoChannel channel = new VideoChannel();
        channel.setId(cid);
        channel.setName(name);
        activity = TestHost.open(VideoListActivity.class,
                new Intent(TestHost.app(), VideoListActivity.class).putExtra("videoChannel", channel));
        list = activity.findViewById(R.id.frag_tab_index_indicator_refreshlistview);
    }

    /**
     * Compares whole URLs: "1&page=1" matches only ...list?cid=1&page=1, never a longer query.
     */
    long requests(String cidAndPage) {
        return Backend.REQUESTS.stream().filter(("http://api.backend.example/v1/video/list?cid=" + cidAndPage)::equals).count();
    }

    /**
     * The adapter counts the header and footer, so 10 items means a count of 12.
     */
    void awaitItems(int count) throws InterruptedException {
        await(() -> list.getAdapter().getCount() == count + 2); // with the pull header and the load-more footer
    }

    void touch(int action, float y) {
        // Down time is 0 while the event time is now; the x position stays at 50.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    @Test
    public void pagesLoadReloadAndStopAtTheCount() throws Exception {
        open("1", "搞笑");
        assertEquals("搞笑", ((TextView) activity.findViewById(R.id.title_tv_text)).getText().toString());
        awaitItems(10);
        assertEquals(1, requests("1&page=1"));
        assertEquals("办公室里的意外惊喜", ((VideoItem) list.getItemAtPosition(1)).getTitle());

        // Dragging from y=10 to 300 and releasing starts a refresh. The header shows the
        // refreshing text, goes back to the pull text, and page 1 has been requested twice.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_UP, 300);
        TextView header = (TextView) list.getChildAt(0);
        assertEquals("正在刷新…", header.getText().toString());
        await(() -> "下拉刷新".contentEquals(header.getText()));
        assertEquals(2, requests("1&page=1"));
        awaitItems(10);

        // The footer loads page 2, two more items. Position 12 is the last item because the header
        // holds position 0.
        list.getFooterView().performClick();
        awaitItems(12);
        assertEquals("一秒入戏的小朋友", ((VideoItem) list.getItemAtPosition(12)).getTitle());
        // After two pages this channel makes no page 3 request, even with the footer tapped again.
        list.getFooterView().performClick();
        TestHost.idleFor(500);
        assertEquals(0, requests("1&page=3"));
    }

    @Test
    public void emptyChannelSaysSo() throws Exception {
        open("9", "空");
        // An empty channel shows the no-data tips without the retry button.
        await(() -> "暂无数据\n敬请期待".contentEquals(((TextView) activity.findViewById(R.id.tv_error_tips)).getText()));
        assertTrue(activity.findViewById(R.id.tv_error_tips).isShown());
        assertFalse(activity.findViewById(R.id.tv_error_btn).isShown());
    }

    @Test
    public void failedPagesShowTheErrorOrKeepThePage() throws Exception {
        // With the host down, the first load shows the network error with a retry button; after
        // recovery, retry loads the ten items and hides the tips.
        Servers.DOWN.add("api.backend.example");
        open("1", "搞笑");
        TextView tips = activity.findViewById(R.id.tv_error_tips);
        View retry = activity.findViewById(R.id.tv_error_btn);
        await(retry::isShown);
        assertEquals("网络出错\n请检查网络设置", tips.getText().toString());

        Servers.DOWN.clear();
        retry.performClick();
        awaitItems(10);
        assertFalse(tips.isShown());

        Servers.DOWN.add("api.backend.example");
        list.getFooterView().performClick();
        // Waits for the progress circle to go rather than checking the footer is shown, because
        // the footer may be scrolled out of view.
        await(() -> list.getFooterView().getProgressCircleView().getVisibility() == View.GONE); // the footer may lie below the screen
        Servers.DOWN.clear();
        list.getFooterView().performClick();
        awaitItems(12);
        // Only one page 2 request is counted although the footer was tapped twice, so the request
        // made while the host was down is not in Backend.REQUESTS.
        assertEquals(1, requests("1&page=2"));
        assertEquals(0, requests("1&page=3"));
    }

    @Test
    public void itemOpensTheVideoDetail() throws Exception {
        open("2", "美食");
        awaitItems(6);
        TestHost.idle();
        // Child 1 is the first item, after the header at child 0.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Index 12 of the stub list is video 113, the first in channel 2. Its fields are passed as
        // string extras under the same keys, with the channel id as "type".
        JSONObject video = VideoApi.videos().get(12); // 113, the first of channel 2
        for (String key : new String[]{"id", "title", "video_url", "video_cover", "web_url", "tag"}) {
            assertEquals(video.getString(key), detail.getStringExtra(key));
        }
        assertEquals("2", detail.getStringExtra("type"));
        // The duration goes as an int extra, 180 here.
        assertEquals(180, detail.getIntExtra("duration", 0));
    }
}
