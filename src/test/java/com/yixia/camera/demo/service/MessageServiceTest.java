/*
 * Tests MessageService, which advertises the app in the way chosen by the int extra
 * messageTypeKey. Type 0 posts notification 10, type 1 shows an AlertDialog, and type 2 downloads
 * the APK into the app's external Downloads folder. Whether the package com.yixia.videoeditor is
 * installed decides between a download offer and an ACTION_VIEW intent on the open URL. VCamera is
 * initialized before each test with the title, download URL and open URL that the assertions
 * compare against, and each start must store the last-message time.
 */
package com.yixia.camera.demo.service;

import static com.ixvivel.tcpz.TestHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.yixia.camera.demo.prefs.Preferences;
import com.yixia.weibo.sdk.VCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import stubs.DownloadHost;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    static final String TEXT = "秒拍，10秒拍大片";
    static final String OPEN_URL = "miaopai://open";
    Application app;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        app = RuntimeEnvironment.getApplication();
        VCamera.initialize(app, app.getCacheDir() + "/VCamera", TEXT, "http://download.miaopai.example/miaopai.apk", OPEN_URL);
    }

    /** Starts the service with the message type and checks that the last-message time was stored. */
    void start(int type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Zeroing the stored time first means the later check proves this start wrote it, not an
        // earlier start in the same test.
        prefs.edit().putLong(Preferences.KEY_LAST_MESSAGE_TIME, 0).commit();
        long before = System.currentTimeMillis();
        Intent intent = new Intent(app, MessageService.class).putExtra("messageTypeKey", type);
        // The service is created, then onStartCommand gets flags 0 and start id 1.
        Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
        assertTrue(prefs.getLong(Preferences.KEY_LAST_MESSAGE_TIME, 0) >= before);
    }

    /**
     * Registering this package with the shadow package manager is what moves the service from
     * offering a download to opening the editor.
     */
    void installEditor() {
        PackageInfo editor = new PackageInfo();
        editor.packageName = "com.yixia.videoeditor";
        shadowOf(app.getPackageManager()).installPackage(editor);
    }

    Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric returns null when nothing has been posted under this id, which the restart
        // test relies on.
        return shadowOf(manager).getNotification(10);
    }

    @Test
    public void notificationDownloadsOrOpensTheEditor() {
        start(0);
        Notification notification = notification();
        assertEquals(TEXT, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("下载秒拍", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
        // Without the editor, tapping the notification starts this service again with type 2, the
        // download type.
        assertEquals(2, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("messageTypeKey", 0));

        installEditor();
        start(0);
        notification = notification();
        assertEquals("打开秒拍", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(OPEN_URL), view.getData());
    }

    @Test
    public void restartWithoutIntentShowsNothing() {
        // A null intent is what a sticky service gets when the system restarts it; no notification
        // may be posted then.
        Robolectric.buildService(MessageService.class).create().get().onStartCommand(null, 0, 1);
        assertNull(notification());
    }

    @Test
    public void systemDialogOffersDownloadOrOpensTheEditor() throws Exception {
        start(1);
        // The dialog may show after start returns, so the test waits until Robolectric records one
        // that is showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TEXT, shadowOf(download).getMessage().toString());
        assertEquals("下载秒拍", download.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's dismissal goes through a handler, so the main looper must be idled before
        // isShowing turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(download.isShowing());

        installEditor();
        start(1);
        // The second start builds a new dialog, so the test waits until the latest one differs
        // from the first.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != download);
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打开秒拍", open.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work, after which the view activity has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(OPEN_URL), started.getData());
    }

    @Test
    public void downloadTypeFetchesTheDownloadUrl() throws Exception {
        // The file takes the name of the download URL's last segment, in the app-specific external
        // Downloads directory.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "miaopai.apk");
        start(2);
        await(apk::exists);
        // The bytes must equal the resource next to DownloadHost, which is what the download URL
        // serves in these tests.
        try (InputStream served = DownloadHost.class.getResourceAsStream("download/miaopai.apk")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }
}
