/*
 * Opens VideoListActivity under Robolectric against Backend and checks how its base screen reacts
 * to each kind of answer: list data, error toasts, page hints, late answers and the three ways to
 * close. Each test starts from TestHost.reset. list(cid) wraps a channel into the intent extra
 * that the screen reads. Backend.answer sets the reply for LIST before a screen opens, and await
 * runs the main looper until the expected toast or view appears.
 */
package com.ixvivel.tcpz;

import static com.ixvivel.tcpz.TestHost.app;
import static com.ixvivel.tcpz.TestHost.await;
import static com.ixvivel.tcpz.TestHost.idle;
import static com.ixvivel.tcpz.TestHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.tcpz.model.discovery.VideoChannel;
import com.ixvivel.tcpz.ui.discovery.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

/** The base screen's jobs, through a real screen that extends it: the video channel list. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * The endpoint the list screen requests; the answers below are keyed to it.
     */
    static final String LIST = "http://api.backend.example/v1/video/list";

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * A null cid leaves the channel without an id, the case the first test expects to end in the
     * error toast.
     */
    static Intent list(String cid) {
        VideoChannel channel = new VideoChannel();
        channel.setId(cid);
        channel.setName("搞笑");
        return new Intent(app(), VideoListActivity.class).putExtra("videoChannel", channel);
    }

    static String text(VideoListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void answer200ReachesTheDataHookAnd400TheErrorToast() throws Exception {
        VideoListActivity activity = open(VideoListActivity.class, list("1"));
        ListView videos = activity.findViewById(R.id.frag_tab_index_indicator_refreshlistview);
        // The list is wrapped for its header and footer, so the wrapped adapter's count is the 10
        // rows of the default answer.
        await(() -> ((HeaderViewListAdapter) videos.getAdapter()).getWrappedAdapter().getCount() == 10);

        VideoListActivity noChannel = open(VideoListActivity.class, list(null));
        await(() -> "缺少频道id".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, the error view shows the generic network text.
        assertEquals("网络出错\n请检查网络设置", text(noChannel, R.id.tv_error_tips));
    }

    @Test
    public void otherAnswersShowTheHintOrTheirToast() throws Exception {
        // Codes 5000 and 5001 show their msg as a page hint and hide the data view instead of
        // toasting.
        for (int code : new int[]{5000, 5001}) {
            Backend.answer(LIST, 200, "{\"code\":" + code + ",\"msg\":\"频道已下线" + code + "\"}");
            VideoListActivity activity = open(VideoListActivity.class, list("1"));
            await(() -> activity.findViewById(R.id.page_tv_hint) != null);
            assertEquals("频道已下线" + code, text(activity, R.id.page_tv_hint));
            assertEquals(View.GONE, activity.findViewById(R.id.base_data).getVisibility());
        }
        // Each row holds a status, a body and the expected toast: code 300 toasts its msg, while a
        // non-JSON body, a 500 and a status of 0 each map to a fixed text.
        String[][] answers = {{"200", "{\"code\":300,\"msg\":\"请稍后再试\"}", "请稍后再试"},
                {"200", "<html>", "网络错误，请稍后重试"}, {"500", "", "网络加载较慢"}, {"0", "", "加载失败，请设置网络"}};
        for (String[] answer : answers) {
            Backend.answer(LIST, Integer.parseInt(answer[0]), answer[1]);
            open(VideoListActivity.class, list("1"));
            await(() -> answer[2].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void closingScreensGetNoAnswer() throws Exception {
        synchronized (Backend.class) { // the backend answers once the screens are closing
            // One screen is finished and the other is taken through pause, stop and destroy while
            // the answers are still held.
            Robolectric.buildActivity(VideoListActivity.class, list(null)).setup().get().finish();
            Robolectric.buildActivity(VideoListActivity.class, list(null)).setup().pause().stop().destroy();
        }
        // Waits until the requests reach the backend, allows 300 ms for the answers, then drains
        // the looper so any late toast would be counted.
        await(() -> !Backend.REQUESTS.isEmpty());
        Thread.sleep(300);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void finishAllBackKeyAndBackArrowClose() {
        VideoListActivity first = open(VideoListActivity.class, list("1"));
        // The finish-all broadcast closes an open screen that extends the base screen.
        app().sendBroadcast(new Intent("intent_action_finish_all"));
        idle();
        assertTrue(first.isFinishing());

        VideoListActivity second = open(VideoListActivity.class, list("1"));
        // The back key finishes the screen.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());

        VideoListActivity third = open(VideoListActivity.class, list("1"));
        // So does a tap on the title bar's left icon.
        third.findViewById(R.id.title_iv_left).performClick();
        assertTrue(third.isFinishing());
    }
}
