// Stand-in for the Umeng analytics library (not served): only the members this app calls; keeps the settings and logs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Keeps the analytics settings; sends nothing. */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static boolean logEnabled;
    private static String appKey;
    private static String channel;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appkey, String channelName, int deviceType, String pushSecret) {
        // context and pushSecret are ignored; Umeng's init uses them to start its SDK.
        appKey = appkey;
        channel = channelName;
        if (logEnabled) {
            Log.d(TAG, "init appkey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
        }
    }
}
