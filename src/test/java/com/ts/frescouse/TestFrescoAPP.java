package com.ts.frescouse;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application for FrescoAPP: Fresco's SoLoader has no native library folder under Robolectric.
 */
public class TestFrescoAPP extends FrescoAPP {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
