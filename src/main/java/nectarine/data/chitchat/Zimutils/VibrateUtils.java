/*
 * Starts or cancels the device vibrator, and does nothing where the system gives no vibrator
 * service.
 */
package nectarine.data.chitchat.Zimutils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // repeat is the index in pattern to loop from, or -1 to play it once; pattern
            // alternates wait and vibrate durations in ms.
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void cancel(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
