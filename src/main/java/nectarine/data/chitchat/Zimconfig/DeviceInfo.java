/*
 * Builds two texts from the platform: a device description from android.os.Build fields, and the
 * app channel from the application's manifest.
 */
package nectarine.data.chitchat.Zimconfig;

import android.os.Build;

import nectarine.data.chitchat.Zimui.app.ZimChatApplication;

public class DeviceInfo {

    /** A text naming the device. */
    public static String getInfo() {
        // The fields are joined by single spaces, with the word Android placed before the release.
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The app's channel, the first one the manifest names. */
    public static String getChannel() {
        // Needs ZimChatApplication.onCreate to have set the instance. Only the first of the
        // comma-separated entries is used.
        return ZimChatApplication.getChannels(ZimChatApplication.getInstance())[0];
    }
}
