/*
 * Wraps one private SharedPreferences file. The get and put overloads pick the typed accessor from
 * the type of the default or value passed, and the named getString, putInt and similar methods
 * forward to them. Every put commits synchronously on the calling thread and returns whether the
 * write reached storage.
 */
package nectarine.data.chitchat.Zimutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. get and put are typed by the value they are given.
 */
public class PrefUtils {
    private static final String NAME = "chitchat";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored with another type throws ClassCastException, for example a key put as
     * an int and read with a String default.
     */
    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * A long default must be a long, such as 0L; a plain 0 picks the int overload instead.
     */
    public static long get(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    /**
     * commit blocks until the write is on disk, so a read right after returns the new value.
     */
    public static boolean put(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean put(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean put(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean put(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context, key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return put(context, key, value);
    }

    public static boolean putInt(Context context, String key, int value) {
        return put(context, key, value);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return put(context, key, value);
    }
}
