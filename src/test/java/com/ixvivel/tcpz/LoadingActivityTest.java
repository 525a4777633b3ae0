/*
 * Checks the splash screen under Robolectric: its permission request and push start, the missing
 * device id warning, the services it starts, and where it goes after its timed sequence depending
 * on login. setUp resets the host and drains the started-service queue, so each test sees only the
 * services its own screens start. The tests advance the clock by the sum 2500 + 150 + 1000 plus a
 * last step of 1200 or 1000 to reach the end of that sequence.
 */
package com.ixvivel.tcpz;

import static com.ixvivel.tcpz.TestHost.app;
import static com.ixvivel.tcpz.TestHost.idleFor;
import static com.ixvivel.tcpz.TestHost.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.igexin.sdk.PushManager;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.tcpz.bean.CommonSettings;
import com.ixvivel.tcpz.service.CheckNewVersionService;
import com.ixvivel.tcpz.service.GetCommonSettingService;
import com.ixvivel.tcpz.ui.account.PhoneLoginActivity;
import com.tencent.mm.sdk.WXApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.CommonApi;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * The two permissions the splash requests, in the order it requests them.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Called only to empty the queue; its result is dropped.
        startedServices();
    }

    /** The services the splash started, by class name. */
    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so a later call lists only newer
        // starts.
        for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(service.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void withoutPermissionsAsksForBothAndInitializesPushEitherWay() {
        // not granted: Robolectric grants the app every permission that its package info lists
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        LoadingActivity activity = open(LoadingActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are requested even though only READ_PHONE_STATE is missing, and push
        // stays uninitialised while the request is open.
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        assertNull(PushManager.getInstance().getClientid(app()));

        int denied = PackageManager.PERMISSION_DENIED;
        // Push starts even when both permissions are denied.
        activity.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[]{denied, denied});
        assertNotNull(PushManager.getInstance().getClientid(app()));
    }

    @Test
    public void withPermissionsInitializesPushAtOnce() {
        LoadingActivity activity = open(LoadingActivity.class);
        // With both permissions granted, no request is made and push starts at once without the
        // warning.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(PushManager.getInstance().getClientid(app()));
        assertFalse(ShadowToast.showedToast("获取手机状态异常或权限已被禁止，无法启动应用"));
    }

    @Test
    public void noDeviceIdWarns() {
        // Without a device id the splash shows the warning toast.
        app().deviceId = null;
        open(LoadingActivity.class);
        assertEquals("获取手机状态异常或权限已被禁止，无法启动应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckedAtMostOnceADayWithANetworkAndSettingsFetched() {
        String check = CheckNewVersionService.class.getName(), settings = GetCommonSettingService.class.getName();
        open(LoadingActivity.class);
        idleFor(3000);
        // First open: the version check and then the settings fetch, in that order.
        assertEquals(List.of(check, settings), startedServices());

        open(LoadingActivity.class);
        idleFor(3000);
        // A second open right after skips the version check, because the first check stored its
        // time.
        assertEquals(List.of(settings), startedServices());

        // A day has now passed since the last check, but with no active network the check is still
        // skipped while settings are still fetched.
        PrefsStore.make(app()).setLongData("lastUpdateTime", System.currentTimeMillis() - 24 * 3600 * 1000);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        open(LoadingActivity.class);
        idleFor(3000);
        assertEquals(List.of(settings), startedServices());
    }

    @Test
    public void loggedOutShowsTheLoginChoices() {
        LoadingActivity activity = open(LoadingActivity.class);
        // After the whole sequence the login choices are fully opaque, and a logged-out user gets
        // no new screen and no finish.
        idleFor(2500 + 150 + 1000 + 1200);
        assertEquals(1f, activity.findViewById(R.id.act_loading_layout_bottom).getAlpha(), 0f);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInOpensTheMainScreenAfterTheLoadingTime() {
        TestHost.login();
        long start = SystemClock.uptimeMillis();
        LoadingActivity activity = open(LoadingActivity.class);
        // Steps the clock 50 ms at a time, up to 9 s, until the main screen starts, then checks
        // that this did not happen before 4650 ms.
        while (shadowOf(activity).peekNextStartedActivity() == null && SystemClock.uptimeMillis() - start < 9000) {
            idleFor(50);
        }
        assertTrue(SystemClock.uptimeMillis() - start >= 2500 + 150 + 1000 + 1000);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MainActivity.TYPE_HOME_FRAG, main.getIntExtra("type", -1));
        assertTrue(activity.isFinishing());
        // For a logged-in user the login choices stay transparent.
        assertEquals(0f, activity.findViewById(R.id.act_loading_layout_bottom).getAlpha(), 0f);
    }

    @Test
    public void loginButtonsCountTapsHalfASecondApart() {
        LoadingActivity activity = open(LoadingActivity.class);
        idleFor(10000); // the login choices are shown (and the clock is past other tests' taps)
        WXApi.lastReq = null;
        app().appSettings = CommonApi.settings().toJavaObject(CommonSettings.class); // as the settings service leaves them
        activity.findViewById(R.id.act_loading_layout_wechat_login).performClick();
        // The WeChat button sends a login request with this scope and the app id taken from the
        // settings.
        assertEquals("snsapi_userinfo", ((WXApi.LoginReq) WXApi.lastReq).scope);
        assertEquals("wx0tcpz0stub0app", WXApi.lastReq.appId);

        activity.findViewById(R.id.act_loading_layout_phone_login).performClick();
        // A tap too soon after the previous tap does nothing; after 500 ms the next tap opens
        // phone login, and an immediate third tap is ignored again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(500);
        activity.findViewById(R.id.act_loading_layout_phone_login).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.act_loading_layout_phone_login).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
