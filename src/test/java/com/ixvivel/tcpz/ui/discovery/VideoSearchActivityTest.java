/*
 * Drives the video search screen under Robolectric: each test opens the activity, types or taps
 * keywords, and checks what the keyword list and the result list show. It also checks what is
 * saved as search history in the default shared preferences and which toasts appear. The helpers
 * keep the activity and its two views in fields, so open() must run before search(), shown() on
 * those views, or history(). TestHost.reset() runs before every test, and a test either starts
 * with no history or writes a history value before opening.
 */
package com.ixvivel.tcpz.ui.discovery;

import static com.ixvivel.tcpz.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;
import com.ixvivel.tcpz.model.discovery.SearchTip;
import com.ixvivel.tcpz.model.discovery.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.Backend;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class VideoSearchActivityTest {

    VideoSearchActivity activity;
    EditText input;
    ListView words;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * Fills the three fields that search() and the list checks rely on, so every test calls this
     * before touching the views.
     */
    void open() {
        activity = TestHost.open(VideoSearchActivity.class);
        input = activity.findViewById(R.id.act_video_search_et_search);
        words = activity.findViewById(R.id.act_video_search_lv_keyword);
    }

    /**
     * Reads the adapter's items rather than child views, so the result is the plain list of
     * keywords or titles; any item that is neither a SearchTip nor a VideoItem is left out.
     */
    static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof SearchTip || item instanceof VideoItem) {
                texts.add(item instanceof SearchTip ? ((SearchTip) item).getSearchTip() : ((VideoItem) item).getTitle());
            }
        }
        return texts;
    }

    String history() {
        // Returns the JSON array stored under this key, or the empty string when nothing is stored
        // or the history was cleared.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("discoveryVideoSearchHistory", "");
    }

    void search(String keyword) {
        // The search starts from the editor action, so the text is set first and then
        // IME_ACTION_SEARCH is delivered as the keyboard would.
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void hotWordsSearchHistoryAndClear() throws Exception {
        open();
        // The screen hides the shared title bar and shows the hot-word label before any search.
        assertFalse(activity.findViewById(R.id.base_title_layout).isShown());
        TextView label = activity.findViewById(R.id.act_video_search_tv_hotword);
        assertEquals("热门搜索", label.getText().toString());
        await(() -> shown(words).equals(List.of("猫咪", "美食", "旅行", "搞笑")));
        // After the four hot words, the view at position 4 must stay hidden.
        assertFalse(words.getChildAt(4).isShown());

        ListView results = activity.findViewById(R.id.act_video_search_lv_result);
        search("猫咪");
        await(() -> shown(results).size() == 4);
        assertEquals(List.of("猫咪抢镜名场面", "猫咪也爱吃的鱼干", "带着猫咪去旅行", "猫咪的一天"), shown(results));
        // While results are on screen the keyword list is hidden; emptying the field brings it
        // back, relabelled as history and holding the one keyword searched.
        assertFalse(words.isShown());
        input.setText("");
        assertTrue(words.isShown());
        assertEquals("搜索记录", label.getText().toString());
        assertEquals(List.of("猫咪"), shown(words));

        // A keyword with no results shows a toast and leaves the result list empty, but it is
        // still kept in history, as the later check shows.
        search("zzz");
        await(() -> "搜索无结果，请重新输入".equals(getTextOfLatestToast()));
        assertTrue(shown(results).isEmpty());
        input.setText("");
        TestHost.idle();
        // Position 1 is the second history row; clicking it copies its keyword into the field and
        // searches again. Re-searching a stored keyword neither duplicates nor moves it, so the
        // order stays zzz first.
        words.performItemClick(words.getChildAt(1), 1, 1);
        assertEquals("猫咪", input.getText().toString());
        await(() -> shown(results).size() == 4);
        assertEquals(List.of("zzz", "猫咪"), shown(words));
        assertEquals("[{\"searchTip\":\"zzz\"},{\"searchTip\":\"猫咪\"}]", history());

        input.setText("");
        TestHost.idle();
        // With two history rows the clear row is child 2; clicking it wipes the stored value,
        // switches the label back and reloads the four hot words.
        TextView clear = (TextView) words.getChildAt(2);
        assertEquals("清除搜索记录", clear.getText().toString());
        clear.performClick();
        assertEquals("", history());
        assertEquals("热门搜索", label.getText().toString());
        await(() -> shown(words).size() == 4);
        assertFalse(clear.isShown());
        activity.findViewById(R.id.act_video_search_iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyIsShownOnceWithoutHotWordsAndCancelCloses() {
        // commit() writes synchronously, so the history is in place before the screen reads it on
        // creation.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putString("discoveryVideoSearchHistory", "[{\"searchTip\":\"旅行\"},{\"searchTip\":\"猫咪\"}]").commit();
        open();
        // Idling 1.5 s gives a hot-word request time to go out; none must, since stored history is
        // shown instead.
        TestHost.idleFor(1500);
        assertEquals("搜索记录", ((TextView) activity.findViewById(R.id.act_video_search_tv_hotword)).getText().toString());
        assertEquals(List.of("旅行", "猫咪"), shown(words));
        assertTrue(Backend.REQUESTS.isEmpty());
        activity.findViewById(R.id.act_video_search_tv_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hotWordsAnsweredAfterASearchLeaveTheHistory() throws Exception {
        // The HOLD monitor is held while the screen opens and searches, so the search is issued
        // before the block releases it.
        synchronized (Servers.HOLD) {
            open();
            search("猫咪");
        }
        ListView results = activity.findViewById(R.id.act_video_search_lv_result);
        // Waits until request flag 1 is cleared and the four results are in; the keyword list must
        // then still hold only the history entry, not hot words answered late.
        await(() -> !activity.requestFlags[1] && shown(results).size() == 4);
        assertEquals(List.of("猫咪"), shown(words));
    }

    @Test
    public void tapOnTheClearIconEmptiesTheFieldAndEndsTheTouch() {
        open();
        boolean[] longPressed = {false};
        input.setOnLongClickListener(v -> longPressed[0] = true);
        input.requestFocus();
        input.setText("猫咪");
        // A point 5 px inside the right edge, at mid height, is where the test taps the field's
        // clear icon.
        float x = input.getWidth() - 5, y = input.getHeight() / 2f;
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 1 s gives a long press time to fire had the touch not ended.
        TestHost.idleFor(1000);
        assertEquals("", input.getText().toString());
        // The tap must empty the text and leave the field neither pressed nor long-pressed,
        // showing the touch was fully consumed through ACTION_UP.
        assertFalse(input.isPressed() || longPressed[0]);
    }
}
