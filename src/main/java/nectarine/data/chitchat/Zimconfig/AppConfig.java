/*
 * Process-wide settings kept in public static fields, plus a fixed table of appointment texts that
 * is built once when the class loads. Other code reads and writes these fields directly, so every
 * value is shared by the whole process. Each field holds its Java default (0, false or null) until
 * something sets it, while the three maps start out empty.
 */
package nectarine.data.chitchat.Zimconfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {
    /** The home list reloads on resume while this is 3. */
    public static int state;
    /** True while a video call screen is open. */
    public static boolean isVideoCalling;
    /** Kept under the "SimulationWeight" preference; read back by AppInitializer.init. */
    public static int simulationWeight;
    public static String deviceInfo;
    public static String channel;
    public static String currentFriendId;
    public static boolean isChatting;
    public static Map<String, Integer> callStats = new HashMap<>();
    /** Order state by friend id. */
    public static Map<Long, String> orderStates = new HashMap<>();

    /**
     * Appointment texts by type "0" to "9". Type 1 texts end in a marker: "^" hot pot, "&" barbecue,
     * "(" no place search; a "^" on type 6 and 9 texts means no place search either.
     */
    public static Map<String, List<String>> contentsByType = new HashMap<>();

    static {
        // Arrays.asList gives fixed-size lists: set works, but add or remove throws
        // UnsupportedOperationException, so the texts for each type are edited here and not at run
        // time.
        contentsByType.put("0", Arrays.asList("周末一起喝杯咖啡", "找个安静的地方喝下午茶"));
        contentsByType.put("1", Arrays.asList("一起去吃火锅^", "晚上撸串喝啤酒&", "来我家尝尝我的手艺(", "找家好吃的餐厅吃饭"));
        contentsByType.put("2", Arrays.asList("想找人结伴去旅行", "周末自驾去郊游"));
        contentsByType.put("3", Arrays.asList("一起开黑打游戏", "线上组队玩游戏"));
        contentsByType.put("4", Arrays.asList("最近有部新电影想去看", "一起看场电影"));
        contentsByType.put("5", Arrays.asList("找人聊聊天解解闷", "想认识新朋友聊聊天"));
        contentsByType.put("6", Arrays.asList("陪我逛街买衣服", "去夜市逛逛吃小吃^"));
        contentsByType.put("7", Arrays.asList("一起去遛狗", "周末去看展览"));
        contentsByType.put("8", Arrays.asList("一起去唱歌", "想找个麦霸一起K歌"));
        contentsByType.put("9", Arrays.asList("找个健身搭子", "一起去跑步锻炼^"));
    }

    /**
     * Returns null for a friend with no recorded state. The long argument is boxed to a Long, so
     * it only matches keys that were put as Long.
     */
    public static String getOrderState(long friendId) {
        return orderStates.get(friendId);
    }
}
