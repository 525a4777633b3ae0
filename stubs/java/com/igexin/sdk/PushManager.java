// Stand-in for the GeTui push SDK's PushManager: registers the app for a client id and delivers it, and pushed messages, to the app's receiver.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Registers the app: the client id is made once per install and broadcast to the app (GET_CLIENTID). */
    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        Bundle extras = new Bundle();
        extras.putInt(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        extras.putString("clientid", clientId);
        deliver(context, extras);
    }

    /** The client id, or null before the app has registered. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    /** What the push service does when a message for this app arrives: broadcasts its payload (GET_MSG_DATA); dropped if not registered. */
    public void push(Context context, byte[] payload) {
        if (getClientid(context) != null) {
            Bundle extras = new Bundle();
            extras.putInt(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
            extras.putByteArray("payload", payload);
            deliver(context, extras);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("igexin", Context.MODE_PRIVATE);
    }

    private static void deliver(Context context, Bundle extras) {
        final Context app = context.getApplicationContext();
        Object appId;
        try {
            appId = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        final Intent intent = new Intent("com.igexin.sdk.action." + appId).setPackage(app.getPackageName()).putExtras(extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(intent);
            }
        });
    }
}
