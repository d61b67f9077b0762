/*
 * Holds the running application in a static field for code that has no context, keeps a list of
 * activities to finish together, and reads channel names from the manifest. The static getters
 * return null until onCreate has run, so they must not be used before the application starts.
 * getChannels takes any context and does not need the instance.
 */
package nectarine.data.chitchat.Zimui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

public class ZimChatApplication extends Application {
    private static ZimChatApplication instance;
    public static String imei = "";
    public static IWXAPI wxApi;
    /**
     * Keeps a reference to every added activity until exitApp clears the list; nothing removes a
     * single activity.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final SdkManager sdkManager = new SdkManager();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super, so every later caller of the static getters sees this instance.
        instance = this;
    }

    public static ZimChatApplication getInstance() {
        return instance;
    }

    /**
     * getContext and getAppContext return the same object as getInstance, typed as Context.
     */
    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every activity that was added. */
    public void exitApp() {
        for (Activity activity : activities) {
            // Activities that are already finishing are skipped, so finish is not called on them a
            // second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** The channels named in the manifest's UMENG_CHANNEL meta-data, comma separated. */
    public static String[] getChannels(Context context) {
        try {
            String channels = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
            // Example: "a,b" gives {"a", "b"}. split drops trailing empty strings, so "a," gives
            // {"a"}.
            return channels.split(",");
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so the checked exception is rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    public SdkManager getSdkManager() {
        return sdkManager;
    }

    /** Called once the user agrees; initSdks sets up every SDK this app has, so nothing is left here. */
    public static class SdkManager {
        public void init() {
        }
    }
}
