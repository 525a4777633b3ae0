package com.ixvivel.tcpz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.ixvivel.tcpz.model.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.Backend;
import stubs.ImageHost;
import stubs.Servers;

/**
 * What the tests' host does: the stand-in servers started with their starting data, an activity opened and shown,
 * the main looper run until a condition holds.
 */
public final class TestHost {

    /**
     * Robolectric's legacy graphics give every recording canvas the native id 1, which names the first canvas that a
     * test makes: one is made at each test's start, so that an image drawn before any other (a fading one) finds it.
     */
    private static Canvas canvas;

    private TestHost() {
    }

    public static ZanApplication app() {
        return (ZanApplication) RuntimeEnvironment.getApplication();
    }

    public static void reset() throws IOException {
        // A fresh 1x1 canvas per test, so the native id 1 names a canvas of this test.
        canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Servers.start();
        Backend.reset();
        ImageHost.REQUESTS.clear();
    }

    /** Logs the starting user of the backend in, as a finished phone login leaves the app. */
    public static void login() {
        // User 10001 is the backend's starting user; the push tests look up its uploaded client id
        // by that uid.
        app().isLoggedIn = true;
        app().userInfo = JSON.parseObject("{\"uid\":\"10001\",\"xn\":{\"uid\":\"xn10001\"},"
                + "\"cookies\":{\"uid\":\"10001\",\"openid\":\"\",\"wechat_id\":\"\"}}", UserInfo.class);
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = setup(Robolectric.buildActivity(type, intent)).get();
        // Marks the window as shown; the idle then runs what setup and showing posted.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return activity;
    }

    /** Sets the screen up with the servers' answers held, so that they come after it, whenever they are sent. */
    public static <T extends Activity> ActivityController<T> setup(ActivityController<T> controller) {
        // The servers hold their answers while this lock is taken, so none can reach a screen
        // still being set up.
        synchronized (Servers.HOLD) {
            return controller.setup();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (background threads meanwhile) until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms; after that the condition is asserted, failing the test if
        // it still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
