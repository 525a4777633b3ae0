package com.ixvivel.tcpz;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application for ZanApplication: Fresco's SoLoader has no native library folder under Robolectric,
 * and the device gets an id, as a phone has one.
 */
public class TestZanApplication extends ZanApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        shadowOf(getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        super.onCreate();
    }
}
