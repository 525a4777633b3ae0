package com.ixvivel.tcpz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheHomeTabWhichLoadsItsLink() throws Exception {
        TestHost.reset();
        TestHost.login();
        MainActivity activity = TestHost.open(MainActivity.class);
        assertTrue(activity.findViewById(R.id.act_main_tab_home).isSelected());
        WebView web = activity.findViewById(R.id.activity_main_webview);
        assertEquals("http://www.portal.example/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
