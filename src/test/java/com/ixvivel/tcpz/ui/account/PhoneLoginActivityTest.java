/*
 * Checks the phone-number login screen as reached from the splash screen: number validation,
 * requesting an SMS code with its countdown, and logging in with the code the stub backend sent.
 * setUp resets shared state, grants two permissions, opens LoadingActivity, lets 3700 ms of its
 * work run, taps phone login and builds PhoneLoginActivity from the intent the splash started.
 * tearDown destroys the screen after each test. Servers.DOWN makes a host fail, and LoginApi and
 * Backend record the codes, client ids and requests the screen produced.
 */
package com.ixvivel.tcpz.ui.account;

import static com.ixvivel.tcpz.TestHost.app;
import static com.ixvivel.tcpz.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ixvivel.tcpz.LoadingActivity;
import com.ixvivel.tcpz.MainActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Backend;
import stubs.LoginApi;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

    /**
     * A valid 11-digit number. The tests use a 10-digit number and one starting with 2 as the
     * invalid cases.
     */
    static final String MOBILE = "13800138000";
    LoadingActivity splash;
    ActivityController<PhoneLoginActivity> controller;
    PhoneLoginActivity login;
    EditText phone, code;
    TextView getCode;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash = TestHost.open(LoadingActivity.class);
        TestHost.idleFor(3700);
        splash.findViewById(R.id.act_loading_layout_phone_login).performClick();
        // Built from the intent the splash actually started, so any extras it passed are kept.
        controller = Robolectric.buildActivity(PhoneLoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        login = controller.get();
        phone = login.findViewById(R.id.act_login_edt_phone);
        code = login.findViewById(R.id.act_login_edt_msg_code);
        getCode = login.findViewById(R.id.act_login_tv_get_msg_code);
    }

    @After
    public void tearDown() {
        controller.destroy(); // as the system does with a closed screen: its countdown stops
    }

    @Test
    public void getCodeChecksTheNumberSendsAndCountsDown() throws Exception {
        assertEquals("手机登录", ((TextView) login.findViewById(R.id.title_tv_text)).getText().toString());
        getCode.performClick();
        assertEquals("请输入手机号码", getTextOfLatestToast());
        phone.setText("1380013800");
        getCode.performClick();
        assertEquals("手机号输入错误", getTextOfLatestToast());

        // With the host down, the button stays disabled while the request is pending. After the
        // failure it is enabled again, shows the slow-network toast and gets its original text
        // back.
        Servers.DOWN.add("app.sale.example");
        phone.setText(MOBILE);
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        await(getCode::isEnabled);
        assertEquals("网络加载较慢", getTextOfLatestToast());
        assertEquals("获取验证码", getCode.getText().toString());

        Servers.DOWN.clear();
        getCode.performClick();
        // After a successful send the countdown shows 59 seconds left and exactly one code is
        // recorded for the number.
        await(() -> "59秒后重新获取".contentEquals(getCode.getText()));
        assertEquals("发送成功", getTextOfLatestToast());
        assertEquals(1, LoginApi.sentCodes(MOBILE).size());
        assertFalse(getCode.isEnabled());
        // Cutting secondsLeft to 1 ends the countdown within a second instead of waiting the full
        // 60, after which the button is usable again.
        login.secondsLeft = 1; // the last second of the 60
        await(getCode::isEnabled);
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void loginChecksItsFieldsAndOpensTheMainScreen() throws Exception {
        // Captured before login so the test can check afterwards that login reported this client
        // id for uid 10001.
        String clientId = PushManager.getInstance().getClientid(login);
        assertNotNull(clientId);
        View ok = login.findViewById(R.id.act_login_btn_ok);
        ok.performClick();
        assertEquals("请输入手机号码", getTextOfLatestToast());
        phone.setText("23800138000");
        ok.performClick();
        assertEquals("手机号输入错误", getTextOfLatestToast());
        phone.setText(MOBILE);
        ok.performClick();
        assertEquals("请输入验证码", getTextOfLatestToast());

        getCode.performClick();
        await(() -> "发送成功".equals(getTextOfLatestToast()));
        code.setText("1234567");
        // Two quick taps with a wrong code: the latest toast is the in-progress message, then the
        // wrong-code toast arrives and the app stays logged out.
        ok.performClick();
        ok.performClick();
        assertEquals("正在登录，请稍后", getTextOfLatestToast());
        await(() -> "验证码错误".equals(getTextOfLatestToast()));
        assertFalse(app().isLoggedIn);

        code.setText(LoginApi.sentCodes(MOBILE).get(0));
        ok.performClick();
        await(() -> app().isLoggedIn);
        assertEquals("登录成功", getTextOfLatestToast());
        assertEquals("10001", app().getUid());
        assertTrue(Backend.REQUESTS.stream().anyMatch(r -> r.startsWith("https://app.sale.example/v1/Login/mobile?")));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertTrue(prefs.getString("userinfo", "").contains("\"uid\":\"10001\""));
        // The last login time is stored as a string of Unix seconds; five seconds of drift is
        // allowed.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(prefs.getString("last_logined_time_160", "0")), 5);
        assertEquals(clientId, LoginApi.clientIds().get("10001"));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A successful login starts MainActivity and finishes both the login screen and the splash
        // screen behind it.
        assertTrue(splash.isFinishing());
    }
}
