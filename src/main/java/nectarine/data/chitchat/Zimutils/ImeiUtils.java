package nectarine.data.chitchat.Zimutils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ImeiUtils {

    /**
     * The device's IMEI, or "" when it can't be read (no permission, no phone).
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
