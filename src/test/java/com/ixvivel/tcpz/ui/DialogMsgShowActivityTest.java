/*
 * Opens DialogMsgShowActivity with a type, a message and an optional link, and checks its buttons:
 * with no link the cancel button is hidden and OK closes the screen, while with a link the cancel
 * button closes it. Neither press may start another screen or change the unread message count set
 * beforehand.
 */
package com.ixvivel.tcpz.ui;

import static com.ixvivel.tcpz.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message dialog; as a push opens it, and its "查看": GeTuiPushReceiverTest. */
@RunWith(RobolectricTestRunner.class)
public class DialogMsgShowActivityTest {

    static DialogMsgShowActivity show(String type, String link) {
        return TestHost.open(DialogMsgShowActivity.class, new Intent(app(), DialogMsgShowActivity.class)
                .putExtra("type", type).putExtra("msg", "新品").putExtra("link", link));
    }

    @Test
    public void withoutALinkOnlyOkElseTheOtherButtonCloses() throws Exception {
        TestHost.reset();
        // A count of 1 lets the last check show that neither close path changes it.
        app().unreadMessageCount = 1;
        var alone = show("image-text", null);
        assertFalse(alone.findViewById(R.id.dialog_prompt_btn_cancel).isShown());
        alone.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        var linked = show("text", "http://a.example/1");
        linked.findViewById(R.id.dialog_prompt_btn_cancel).performClick();
        assertTrue(alone.isFinishing() && linked.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(1, app().unreadMessageCount);
    }
}
