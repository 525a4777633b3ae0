/*
 * Prepares theme data in the background when the service is created: it picks a "Theme" folder in
 * the external cache if storage is mounted and not removable, otherwise in the internal cache, and
 * hands it with the application to ThemeManager.prepareTheme. A static flag reports the work as
 * running from onCreate until the worker thread finishes, after which the service stops itself.
 */
package com.yixia.camera.demo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.yixia.camera.demo.log.Logger;
import com.yixia.camera.demo.ui.theme.util.ThemeManager;
import com.yixia.weibo.sdk.util.VersionUtil;

import java.io.File;

public class AssertService extends Service  implements Runnable{

    private static boolean serviceRunning = false;

    /**
     * From Gingerbread on, the platform answers directly; on older releases storage counts as
     * removable only when its state is MEDIA_REMOVED.
     */
    public static boolean isExternalStorageRemovable() {
        if (VersionUtil.hasGingerbread())
            return Environment.isExternalStorageRemovable();
        //2.3以下，根据存储状态判断
        return (Environment.MEDIA_REMOVED.equals(Environment
                .getExternalStorageState()));
    }

    /**
     * True from onCreate until the worker thread ends, whether the theme work succeeded or failed.
     */
    public static boolean isRunning() {
        return serviceRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
        // The theme work runs on its own thread, since service callbacks run on the main thread.
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {

            File cacheDir = null;
            boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState());

            // External cache is used only when storage is both mounted and not removable; any
            // other case falls back to the internal cache.
            if (externalStorageAvailable && !isExternalStorageRemovable()) {
                cacheDir = new File(getExternalCacheDir(), "Theme");
            }else{
                cacheDir = new File(getCacheDir(), "Theme");
            }
            ThemeManager.prepareTheme(getApplication(), cacheDir);
        } catch (OutOfMemoryError e) {
            Logger.e(e);
        } catch (Exception e) {
            Logger.e(e);
        }
        serviceRunning = false;
        stopSelf();
    }


}
