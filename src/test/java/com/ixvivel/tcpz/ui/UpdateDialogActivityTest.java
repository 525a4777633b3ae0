/*
 * Runs CheckNewVersionService against the stubbed CommonApi version data, opens the
 * UpdateDialogActivity it starts, and checks the dialog's text and buttons. Each test adjusts
 * CommonApi.version() before checked(): by default it offers a newer version, constraint 1 forces
 * the update, and an empty map offers none. The forced case also covers the storage check and the
 * UpdateService intent built from the version data.
 */
package com.ixvivel.tcpz.ui;

import static com.ixvivel.tcpz.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;
import com.ixvivel.tcpz.service.CheckNewVersionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CommonApi;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /** The version check, as the splash starts it (daily: the splash's tests), and the dialog it opens if any. */
    static UpdateDialogActivity checked() throws Exception {
        var service = Robolectric.buildService(CheckNewVersionService.class).create().get();
        // Waiting for the self-stop means any dialog intent has been started before it is read.
        TestHost.await(() -> shadowOf(service).isStoppedBySelf());
        var dialog = shadowOf(app()).getNextStartedActivity();
        return dialog == null ? null : TestHost.open(UpdateDialogActivity.class, dialog);
    }

    static TextView view(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void theServersNewerVersionOpensItAndLaterCloses() throws Exception {
        var activity = checked();
        // Joining the message and the cancel text lets one assertion cover both: the two-line
        // notes, then the later button.
        assertEquals("1.新增视频上传\n2.优化播放体验稍后再说", view(R.id.dialog_prompt_tv_msg).getText() + "" + view(R.id.dialog_prompt_btn_cancel).getText());
        view(R.id.dialog_prompt_btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateHasOnlyUpdateNowWhichDownloadsWhenTheSdCardIsThere() throws Exception {
        CommonApi.version().put("constraint", 1);
        var activity = checked();
        assertFalse(view(R.id.dialog_prompt_btn_cancel).isShown());
        // A forced update is expected to store lastUpdateTime as 0; a result of 0 rather than the
        // default 1 shows that the value was written.
        assertEquals(0L, PrefsStore.make(app()).getLongData("lastUpdateTime", 1L));
        view(R.id.dialog_prompt_btn_ok).performClick();
        // Storage starts unmounted, so the first press only toasts; after mounting, the second
        // press starts UpdateService.
        assertEquals("升级失败，内存卡不可用", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view(R.id.dialog_prompt_btn_ok).performClick();
        var started = shadowOf(app()).getAllStartedServices();
        // The last started service is the download; its extras come from the version data, such as
        // saveName tcpz_1.1.0.apk and apkSize 148 under jky/ on external storage.
        var download = started.get(started.size() - 1);
        assertEquals(".service.UpdateService http://www.portal.example/download/tcpz_1.1.0.apk " + Environment.getExternalStorageDirectory()
                + "/jky/ tcpz_1.1.0.apk 148", download.getComponent().getShortClassName() + " " + download.getStringExtra("requestUrl") + " "
                + download.getStringExtra("savePath") + " " + download.getStringExtra("saveName") + " " + download.getIntExtra("apkSize", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNewerVersionNothingAndNoInfoAnError() throws Exception {
        CommonApi.version().clear(); // the server has none to offer
        assertNull(checked());
        // Built with no extras, the dialog finishes at once and shows the fetch-error toast.
        assertTrue(Robolectric.buildActivity(UpdateDialogActivity.class).create().get().isFinishing());
        assertEquals("升级信息获取失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
