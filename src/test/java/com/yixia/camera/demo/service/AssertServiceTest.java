/*
 * Tests AssertService, which copies the Theme assets into a cache directory and then stops itself.
 * The theme goes to the external cache when external storage is mounted and not removable, and to
 * the internal cache otherwise. runService drives one run, checking the service is running during
 * preparation and has stopped itself afterwards. assertThemeIn compares the copied default.json
 * byte for byte with the packaged asset.
 */
package com.yixia.camera.demo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.ixvivel.tcpz.TestHost;
import com.yixia.camera.demo.ui.theme.util.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AssertServiceTest {

    /** Starts the service, checks it runs while the themes are being prepared, waits till it stops itself. */
    static AssertService runService() throws Exception {
        AssertService service;
        // The service is created and checked while this thread holds the ThemeManager class lock,
        // so any preparation that synchronizes on the same lock cannot end before isRunning is
        // read.
        synchronized (ThemeManager.class) {
            service = Robolectric.buildService(AssertService.class).create().get();
            assertTrue(AssertService.isRunning());
        }
        TestHost.await(() -> !AssertService.isRunning());
        // Robolectric's shadow records a stopSelf call, so this fails if the service ended any
        // other way.
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    static void assertThemeIn(AssertService service, File dir) throws Exception {
        try (InputStream asset = service.getAssets().open("Theme/default.json")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(dir, "Theme/default.json").toPath()));
        }
    }

    @Test
    public void mountedFixedStorageGetsTheThemes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AssertService service = runService();
        assertThemeIn(service, service.getExternalCacheDir());
        assertFalse(new File(service.getCacheDir(), "Theme").exists());
    }

    @Test
    public void removableOrUnmountedStorageLeavesThemesInternal() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted but removable storage is treated like no external storage, so the theme stays
        // internal.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        AssertService service = runService();
        assertThemeIn(service, service.getCacheDir());
        assertFalse(new File(service.getExternalCacheDir(), "Theme").exists());

        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The internal copy from the first run is deleted, so the second run's check passes only
        // if it writes the file again.
        new File(service.getCacheDir(), "Theme/default.json").delete();
        assertThemeIn(runService(), service.getCacheDir());
    }

    @Test
    public void failedPreparationStillStopsTheService() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The service is only built, not created, so that a plain file named Theme can be placed
        // first; its directory cannot be made there, and runService still requires the service to
        // stop itself.
        AssertService service = Robolectric.buildService(AssertService.class).get();
        assertTrue(new File(service.getExternalCacheDir(), "Theme").createNewFile());
        runService();
    }
}
