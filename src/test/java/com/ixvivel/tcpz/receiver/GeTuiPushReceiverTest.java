/*
 * Checks the push receiver through PushManager and Robolectric. It covers the client id being
 * stored and uploaded once after login, and a background message being saved to message.db and
 * notified. A foreground message either only vibrates or opens a dialog, and nothing happens when
 * logged out or without a payload. setUp resets the receiver's static upload flag by reflection,
 * so an earlier test's upload cannot block a later one. push initializes the SDK, delivers the
 * bytes and idles the looper so the receiver's work is done before the asserts.
 */
package com.ixvivel.tcpz.receiver;

import static com.ixvivel.tcpz.TestHost.app;
import static com.ixvivel.tcpz.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.widget.TextView;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;
import com.ixvivel.tcpz.config.AppConfig;
import com.ixvivel.tcpz.service.UpLoadClientidService;
import com.ixvivel.tcpz.ui.DialogMsgShowActivity;
import com.ixvivel.tcpz.ui.account.PhoneLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.LoginApi;

@RunWith(RobolectricTestRunner.class)
public class GeTuiPushReceiverTest {

    /**
     * A text message with a title and a link; tests vary only its title.
     */
    static final String MSG = "{\"title\":\"新品上架\",\"type\":\"text\",\"link\":\"http://a.example/1\"}";

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        var once = GeTuiPushReceiver.class.getDeclaredField("clientIdUploaded");
        once.setAccessible(true);
        once.set(null, false); // each test is a new process
    }

    static void push(String payload) {
        PushManager.getInstance().initialize(app());
        PushManager.getInstance().push(app(), payload == null ? null : payload.getBytes());
        TestHost.idle();
    }

    static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    /**
     * Counts the sent broadcasts whose action ends with news_tcpz.
     */
    static long news() {
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith("news_tcpz")).count();
    }

    @Test
    public void clientIdIsStoredAndUploadedOnceWhileLoggedIn() throws Exception {
        // Logs in through the real phone screen: it requests a code, reads the code the backend
        // sent and submits it, so the login leaves uid 10001 used below.
        var phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        var login = phone.get();
        var mobile = "13800138000";
        ((TextView) login.findViewById(R.id.act_login_edt_phone)).setText(mobile);
        login.findViewById(R.id.act_login_tv_get_msg_code).performClick();
        await(() -> LoginApi.sentCodes(mobile).size() == 1);
        ((TextView) login.findViewById(R.id.act_login_edt_msg_code)).setText(LoginApi.sentCodes(mobile).get(0));
        login.findViewById(R.id.act_login_btn_ok).performClick();
        await(() -> app().isLoggedIn);
        phone.destroy();

        PushManager.getInstance().initialize(app());
        TestHost.idle();
        var id = PushManager.getInstance().getClientid(app());
        // The receiver saves the client id under the clientid preference.
        assertEquals(id, PrefsStore.make(app()).getStringData("clientid", ""));
        var started = shadowOf(app()).getAllStartedServices();
        // The last started service is the upload, run by hand because Robolectric only records
        // service starts.
        Robolectric.buildService(UpLoadClientidService.class, started.get(started.size() - 1)).create().startCommand(0, 1);
        await(() -> id.equals(LoginApi.clientIds().get("10001")));
        // it comes again on each start, to a new receiver each time as Android makes them
        new GeTuiPushReceiver().onReceive(app(), new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID).putExtra("clientid", id));
        // The repeated client id in the same run starts no further service.
        assertEquals(started.size(), shadowOf(app()).getAllStartedServices().size());
    }

    @Test
    public void messageInTheBackgroundIsStoredAndNotified() {
        TestHost.login();
        push(MSG);
        // The saved row is read straight from message.db, joining uid, title and link.
        assertEquals("10001新品上架http://a.example/1", DatabaseUtils.stringForQuery(SQLiteDatabase.openDatabase(
                app().getDatabasePath("message.db").getPath(), null, 0), "SELECT uid || title || link FROM message", null));
        var notification = notifications().get(0);
        assertEquals("新品上架", shadowOf(notification).getContentText());
        var open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification reopens the splash with the showMessageFrag flag set.
        assertEquals(".LoadingActivity", open.getComponent().getShortClassName());
        assertTrue(open.getBooleanExtra("showMessageFrag", false));
        assertEquals(1, app().unreadMessageCount);
        // One background message sends two news broadcasts.
        assertEquals(2, news());
    }

    @Test
    public void messageInTheForegroundSoundsOnlyAsConfiguredElseShowsTheDialog() {
        TestHost.login();
        // A started activity puts the app in the foreground.
        Robolectric.buildActivity(Activity.class).create().start(); // in the foreground
        // With this flag the message vibrates for 300 ms, opens nothing and is not counted as
        // unread; the flag is cleared right after, so the next push takes the dialog path.
        AppConfig.onlySoundAndVibrate = true;
        push(MSG);
        AppConfig.onlySoundAndVibrate = false;
        assertEquals(300, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, app().unreadMessageCount);
        // The bold tags do not show in the dialog text, as the assertion below checks.
        push(MSG.replace("新品", "<b>新品</b>"));
        assertEquals(1, app().unreadMessageCount);
        assertTrue(notifications().isEmpty());
        var dialog = TestHost.open(DialogMsgShowActivity.class, shadowOf(app()).getNextStartedActivity());
        assertEquals("新品上架 查看 确定", text(dialog, R.id.dialog_prompt_tv_msg) + " " + text(dialog, R.id.dialog_prompt_btn_ok) + " "
                + text(dialog, R.id.dialog_prompt_btn_cancel));
        // Confirming opens the web screen with the link, clears the unread count and finishes the
        // dialog.
        dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        var web = shadowOf(app()).getNextStartedActivity();
        assertEquals(".ui.APPWebActivity http://a.example/1", web.getComponent().getShortClassName() + " " + web.getStringExtra("link"));
        assertEquals(0, app().unreadMessageCount);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void nothingWhenLoggedOutOrWithoutPayload() {
        // A message while logged out and a null payload while logged in are both dropped: no
        // database, notification, unread count or broadcast.
        push(MSG);
        TestHost.login();
        push(null);
        assertFalse(app().getDatabasePath("message.db").exists());
        assertTrue(notifications().isEmpty());
        assertEquals(0, app().unreadMessageCount + news());
    }
}
