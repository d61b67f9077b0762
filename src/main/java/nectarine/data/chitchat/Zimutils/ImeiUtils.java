/*
 * Reads the device IMEI through TelephonyManager and turns a missing service, a null id or a
 * runtime exception into an empty string, so callers never get null.
 */
package nectarine.data.chitchat.Zimutils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class ImeiUtils {

    /**
     * The device's IMEI, or "" when it can't be read (no permission, no phone).
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26 (O); older releases use getDeviceId.
            String imei = manager == null ? null
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
