// Stand-in for the Umeng analytics library (not served): only the members this app calls; logs the page events.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Page events; only logged at verbose level. */
public final class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        // Unlike Umeng's agent, no session is recorded or uploaded.
        Log.v(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.v(TAG, "onPause " + name(context));
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
