/*
 * Reads the current user's settings from preferences, through the application instance as context.
 */
package nectarine.data.chitchat.Zimconfig;

import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimutils.PrefUtils;

public class UserConfig {

    /** The greeting text, a server setting kept in preferences. */
    public static String getHiMessage() {
        return PrefUtils.getString(ZimChatApplication.getInstance(), "hi.message", "");
    }

    public static String getUserId() {
        // Returns an empty string, not null, when no user id has been stored, so callers test for
        // emptiness instead of null.
        return PrefUtils.getString(ZimChatApplication.getInstance(), "userid", "");
    }
}
