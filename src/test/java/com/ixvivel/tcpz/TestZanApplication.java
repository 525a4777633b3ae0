package com.ixvivel.tcpz;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application for ZanApplication: Fresco's SoLoader has no native library folder under Robolectric.
 */
public class TestZanApplication extends ZanApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
