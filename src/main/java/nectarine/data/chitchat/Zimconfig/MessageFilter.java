/*
 * Decides whether messages from a user pass, based on a per-user boolean preference.
 */
package nectarine.data.chitchat.Zimconfig;

import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimutils.PrefUtils;

public class MessageFilter {

    /** False for a user blocked under "block_<id>". */
    public static boolean isAllowed(String userid) {
        // An unset key defaults to false, so a user is allowed unless the flag was stored as true.
        return !PrefUtils.getBoolean(ZimChatApplication.getInstance(), "block_" + userid, false);
    }
}
