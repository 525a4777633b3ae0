// Stand-in for Umeng analytics' MobclickAgent: the page/session calls; nothing is reported anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
