/*
 * Drives UpdateService with one download intent, aimed at an apk under the mocked external
 * storage, and checks its progress notification, the install intent it starts, its self-stop and
 * its error toasts. start() builds and delivers the intent. installed() holds the shared end
 * state: an install activity for the apk file, no notification left and the service stopped.
 */
package com.ixvivel.tcpz.service;

import static com.ixvivel.tcpz.TestHost.app;
import static com.ixvivel.tcpz.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    File apk;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted first so Environment gives a usable directory; the finish test
        // unmounts it again to reach the storage error.
        apk = new File(Environment.getExternalStorageDirectory(), "jky/tcpz_1.1.0.apk");
    }

    UpdateService start(String name) {
        // apkSize 148 is the expected byte count: the download test checks that the saved file
        // ends at exactly 148 bytes, and a file already written at 148 bytes counts as complete.
        var intent = new Intent().putExtra("requestUrl", "http://www.portal.example/download/" + apk.getName())
                .putExtra("savePath", apk.getParent()).putExtra("saveName", name).putExtra("apkSize", 148);
        var service = Robolectric.buildService(UpdateService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1); // the end waits for the main looper
        return service;
    }

    static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static String percent(Notification n) {
        // Inflates the notification's RemoteViews against the app context to read the percentage
        // it shows.
        return ((TextView) n.contentView.apply(app(), null).findViewById(R.id.notificationPercent)).getText().toString();
    }

    void installed(UpdateService service) {
        var install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk) + " application/vnd.android.package-archive", install.getData() + " " + install.getType());
        assertTrue(notifications().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void apkDownloadsWithProgressThenInstalls() throws Exception {
        var service = start(apk.getName());
        var n = notifications().get(0);
        assertEquals("开始下载新版本", n.tickerText);
        // Polls at most 50 times at 100 ms, about five seconds, which leaves room for several
        // one-second timer ticks to reach 100%.
        for (int i = 0; i < 50 && !percent(n).equals("100%"); i++) {
            Thread.sleep(100); // the timer ticks each second
        }
        assertEquals("100%", percent(n));
        TestHost.idle();
        installed(service);
        assertEquals(148, apk.length());
    }

    @Test
    public void aCompleteApkInstallsAtOnce() throws Exception {
        apk.getParentFile().mkdirs();
        // A file already of apkSize bytes is expected to skip the download, so the install intent
        // is checked straight after start.
        Files.write(apk.toPath(), new byte[148]);
        installed(start(apk.getName()));
    }

    @Test
    public void finishAllStopsItAndErrorsAreShown() throws Exception {
        var service = start(apk.getName());
        app().sendBroadcast(new Intent("intent_action_finish_all"));
        TestHost.idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(notifications().isEmpty());
        // A null save name gives the download error toast; with storage removed, the next start
        // gives the card-unavailable toast.
        start(null);
        assertEquals("下载错误", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start(apk.getName());
        assertEquals("内存卡不可用", ShadowToast.getTextOfLatestToast());
        await(() -> shadowOf(app()).peekNextStartedActivity() != null); // the first download's end comes in this test
    }
}
