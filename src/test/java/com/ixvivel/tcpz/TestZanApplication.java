package com.ixvivel.tcpz;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.facebook.soloader.SoLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Robolectric's application for ZanApplication: Fresco's SoLoader has no native library folder under Robolectric,
 * and the device gets an id, as a phone has one. At each test's end its screens' windows close, so that an answer that
 * comes later (an image, a timer's tick) lays out and draws nothing on them while the next test starts; dialogs and
 * popups stay, which such an answer may still dismiss.
 */
public class TestZanApplication extends ZanApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // Both steps must come before super.onCreate, which starts Fresco and reads the device id.
        SoLoader.setInTestMode();
        shadowOf(getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only activity windows are removed, at once; dialog and popup windows have other
            // types and stay.
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                WindowManagerGlobal.getInstance().removeView(window, true);
            }
        }
    }
}
