/*
 * Checks that GetCommonSettingService applies the settings cached in preferences as soon as it
 * starts, then fetches settings from the stubbed CommonApi, stores their JSON under the same key
 * and applies them before it stops itself.
 */
package com.ixvivel.tcpz.service;

import static com.ixvivel.tcpz.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.ixvivel.libs.utils.PrefsStore;
import com.ixvivel.tcpz.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CommonApi;

@RunWith(RobolectricTestRunner.class)
public class GetCommonSettingServiceTest {

    @Test
    public void storedSettingsAreReadAtStartThenTheServersAreStoredAndApplied() throws Exception {
        TestHost.reset();
        var prefs = PrefsStore.make(app());
        prefs.setStringData("common_setting_data", "{\"appid\":\"wx_old\"}");
        var service = Robolectric.buildService(GetCommonSettingService.class).create().get();
        // The cached appid is asserted before any looper work runs, so the stored settings must
        // already be applied when onStartCommand returns.
        service.onStartCommand(new Intent(), 0, 1); // the answer waits for the main looper
        assertEquals("wx_old", app().appSettings.getAppid());
        // The self-stop marks the end of the fetch, so the stored and applied values are checked
        // only after it.
        TestHost.await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(CommonApi.settings(), JSON.parseObject(prefs.getStringData("common_setting_data", "")));
        assertEquals("1:2:3:4 wx0tcpz0stub0app", app().appSettings.getShare_video() + " " + app().appSettings.getAppid());
    }
}
