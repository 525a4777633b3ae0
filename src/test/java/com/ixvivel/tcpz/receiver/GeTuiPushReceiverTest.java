package com.ixvivel.tcpz.receiver;

import static com.ixvivel.tcpz.TestHost.app;
import static com.ixvivel.tcpz.TestHost.await;
import static com.ixvivel.tcpz.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.widget.EditText;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.tcpz.LoadingActivity;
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

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import stubs.LoginApi;

@RunWith(RobolectricTestRunner.class)
public class GeTuiPushReceiverTest {

    static final String MSG = "{\"title\":\"新品上架\",\"type\":\"text\",\"link\":\"http://www.portal.example/index.html\"}";

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        Field once = GeTuiPushReceiver.class.getDeclaredField("clientIdUploaded");
        once.setAccessible(true);
        once.set(null, false); // each test is a new process
    }

    static void push(String payload) {
        PushManager.getInstance().initialize(app());
        PushManager.getInstance().push(app(), payload == null ? null : payload.getBytes());
        idle();
    }

    static Intent started(Class<?> type) {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static boolean newsSent() {
        List<String> sent = shadowOf(app()).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        return sent.contains("intent_action_message_news_tcpz") && sent.contains("intent_action_refresh_news_tcpz");
    }

    @Test
    public void clientIdIsStoredAndUploadedOnceWhileLoggedIn() throws Exception {
        PhoneLoginActivity login = TestHost.open(PhoneLoginActivity.class);
        ((EditText) login.findViewById(R.id.act_login_edt_phone)).setText("13800138000");
        login.findViewById(R.id.act_login_tv_get_msg_code).performClick();
        await(() -> !LoginApi.sentCodes("13800138000").isEmpty());
        ((EditText) login.findViewById(R.id.act_login_edt_msg_code)).setText(LoginApi.sentCodes("13800138000").get(0));
        login.findViewById(R.id.act_login_btn_ok).performClick();
        await(() -> app().isLoggedIn);

        PushManager.getInstance().initialize(app());
        idle();
        String id = PushManager.getInstance().getClientid(app());
        assertEquals(id, PrefsStore.make(app()).getStringData("clientid", ""));
        Robolectric.buildService(UpLoadClientidService.class, started(UpLoadClientidService.class)).create().startCommand(0, 1);
        await(() -> id.equals(LoginApi.clientIds().get("10001")));
        // the id comes again on each start, each time to a new receiver as Android makes them
        new GeTuiPushReceiver().onReceive(app(), new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID).putExtra("clientid", id));
        PushManager.getInstance().initialize(app());
        idle();
        assertNull(started(UpLoadClientidService.class));
    }

    @Test
    public void messageInTheBackgroundIsStoredAndNotified() throws Exception {
        TestHost.login();
        push(MSG);
        Cursor row = SQLiteDatabase.openDatabase(app().getDatabasePath("message.db").getPath(), null, 0)
                .rawQuery("SELECT uid, title, link FROM message", null);
        assertTrue(row.moveToFirst());
        assertEquals("10001 新品上架 http://www.portal.example/index.html", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
        Notification notification = notifications().get(0);
        assertEquals("新品上架", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("showMessageFrag", false));
        assertEquals(1, app().unreadMessageCount);
        assertTrue(newsSent());
    }

    @Test
    public void messageInTheForegroundSoundsOnlyAsConfiguredElseShowsTheDialog() throws Exception {
        TestHost.login();
        Robolectric.buildActivity(Activity.class).setup();
        AppConfig.onlySoundAndVibrate = true;
        try {
            push(MSG);
        } finally {
            AppConfig.onlySoundAndVibrate = false;
        }
        assertEquals(300, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, app().unreadMessageCount);
        push(MSG);
        Intent dialog = shadowOf(app()).getNextStartedActivity();
        assertEquals(DialogMsgShowActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("text 新品上架 http://www.portal.example/index.html",
                dialog.getStringExtra("type") + " " + dialog.getStringExtra("msg") + " " + dialog.getStringExtra("link"));
        assertEquals(1, app().unreadMessageCount);
        assertTrue(notifications().isEmpty());
        assertTrue(newsSent());
    }

    @Test
    public void nothingWhenLoggedOutOrWithoutPayload() throws Exception {
        push(MSG);
        TestHost.login();
        push(null);
        assertFalse(app().getDatabasePath("message.db").exists());
        assertTrue(notifications().isEmpty());
        assertEquals(0, app().unreadMessageCount);
        assertFalse(newsSent());
    }
}
