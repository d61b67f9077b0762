/*
 * Tests the home tab of anchors. Setup seeds the own id, the greeting text and a cached
 * "firstList" of anchors 2001–2008, with 2008 already greeted and 2007 blocked. It answers the
 * anchor list with 20 anchors for page 1 and two for any other page, then waits for 20 rows.
 * Random choices are fixed by putting a Script into private "random" fields, some server answers
 * are held on a latch, and the static popupShowing flag, shared with the fragment's greeting
 * bubble, is reset before and awaited after each test.
 */
package nectarine.data.chitchat.Zimui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import nectarine.data.chitchat.AppTestBase;
import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimui.activity.ZimHomeActivity;
import nectarine.data.chitchat.Zimui.activity.ZimMessageActivity;
import nectarine.data.chitchat.Zimui.activity.ZimVoiceChatViewActivity;
import nectarine.data.chitchat.Zimutils.PrefUtils;
import nectarine.data.chitchat.Zimutils.RandomUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ZimNavHomeFragmentTest extends AppTestBase {
    private ActivityController<ZimHomeActivity> home;
    private ZimNavHomeFragment fragment;
    private RecyclerView list;

    /** Gives scripted values to nextInt, 0 once they run out. */
    static class Script extends Random {
        /**
         * Values are returned in insertion order and unboxed from the deque.
         */
        private final Deque<Integer> values = new ArrayDeque<>();

        Script(Integer... values) {
            for (Integer value : values) {
                this.values.add(value);
            }
        }

        @Override
        public int nextInt(int bound) {
            // The bound is ignored, so a value can exceed it. Script(0, 10, 50, 0) returns 0, 10,
            // 50, 0 and then 0 on every later call.
            return values.isEmpty() ? 0 : values.poll();
        }
    }

    /**
     * Both ends are inclusive, so anchors(1001, 1020) gives 20 anchors.
     */
    private static String anchors(int from, int to) {
        JSONArray array = new JSONArray();
        for (int id = from; id <= to; id++) {
            JSONObject anchor = new JSONObject();
            anchor.put("userid", id);
            anchor.put("name", "主播" + id);
            anchor.put("photoUrl", "http://chat.example/a" + id + ".png");
            anchor.put("onlineState", "在线");
            array.add(anchor);
        }
        return array.toJSONString();
    }

    @Before
    public void openHome() throws Exception {
        ZimNavHomeFragment.popupShowing = false;
        pref("userid", "7");
        pref("hi.message", "你好");
        // Eight cached anchors; the test expects six in the top row, with 主播2006 first, once the
        // greeted 2008 and the blocked 2007 are left out.
        pref("firstList", anchors(2001, 2008));
        PrefUtils.put(app, "hi_2008", true);
        PrefUtils.put(app, "block_2007", true);
        // The reply reads the posted form: page "1" gets 1001–1020, and any other page gets
        // 1021–1022.
        replies.put("/chatserver/api/voice/anchor/list", form -> "{\"code\":0,\"data\":"
                + (form.getString("page").equals("1") ? anchors(1001, 1020) : anchors(1021, 1022)) + "}");
        home = Robolectric.buildActivity(ZimHomeActivity.class).setup();
        fragment = (ZimNavHomeFragment) home.get().getSupportFragmentManager().findFragmentByTag("home");
        list = fragment.getView().findViewById(R.id.rv_msg);
        waitUntil("anchors", () -> list.getAdapter().getItemCount() == 20);
    }

    /** The greeting bubble closes on a timer of its own: let it close within this test. */
    @After
    public void closeBubble() throws Exception {
        waitUntil("bubble closed", () -> !ZimNavHomeFragment.popupShowing);
    }

    /**
     * For a static field the owner is passed as null, as with RandomUtils here. A missing "random"
     * field throws NoSuchFieldException.
     */
    private static void script(Object owner, Class<?> type, Random random) throws Exception {
        Field field = type.getDeclaredField("random");
        field.setAccessible(true);
        field.set(owner, random);
    }

    private RecyclerView.ViewHolder item(int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listShowsServerAnchorsAndTopRowOfNotGreeted() throws Exception {
        RecyclerView top = fragment.getView().findViewById(R.id.top_list_recycler);
        assertEquals(6, top.getAdapter().getItemCount());
        assertEquals("主播2006", ((TextView) top.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText());
        assertEquals("主播1001", ((TextView) item(0).itemView.findViewById(R.id.tvName)).getText());

        // Scrolling to the end loads page 2, which adds two rows for a total of 22.
        list.scrollBy(0, 100000);
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 22);
        assertEquals("2", posts("/api/voice/anchor/list").get(1).getString("page"));
    }

    @Test
    public void payBroadcastStoresVipAndPullDownReloadsPageOne() throws Exception {
        // setPackage keeps the broadcast inside the app. The test expects the "pay" extra 2 to be
        // stored as vip and page 1 to be fetched again.
        app.sendBroadcast(new Intent("pay.reportsucc").setPackage(app.getPackageName()).putExtra("pay", 2));
        waitUntil("reload", () -> posts("/api/voice/anchor/list").size() == 2);
        assertEquals(2, PrefUtils.getInt(app, "vip", 0));
        assertEquals("1", posts("/api/voice/anchor/list").get(1).getString("page"));
        waitUntil("page 1 again", () -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void greetingMarksSendsAndSchedulesTheRobotOnce() throws Exception {
        // With these scripted values the test expects a plain greeting and a robot "message"
        // command with a delay of 15.
        script(null, RandomUtils.class, new Script(0, 10, 50, 0));
        item(0).itemView.findViewById(R.id.btnHi).performClick();
        assertTrue(PrefUtils.getBoolean(app, "hi_1001", false));
        JSONObject message = awaitPost("/api/message/add");
        assertEquals("你好", message.getString("content"));
        assertEquals("1001", message.getString("friendid"));
        assertEquals("7", message.getString("userid"));
        waitUntil("robot command", () -> robotCommands.size() == 1);
        assertEquals("message", robotCommands.get(0).getString("cmd"));
        assertEquals("1001", robotCommands.get(0).getString("anchorId"));
        assertEquals(15, (int) robotCommands.get(0).getInteger("delay"));
        waitUntil("greeted", () -> "已打招呼".equals(((TextView) item(0).itemView.findViewById(R.id.btnHi)).getText().toString()));

        // Greeting 1001 again after the bubble closes sends nothing, since hi_1001 is already set.
        waitUntil("bubble closed", () -> !ZimNavHomeFragment.popupShowing);
        fragment.greetUser(0);
        Thread.sleep(300);
        assertEquals(1, posts("/api/message/add").size());

        // The read flag falls due after a pull-down has put other anchors in the list.
        replies.put("/chatserver/api/voice/anchor/list", form -> "{\"code\":0,\"data\":" + anchors(1101, 1120) + "}");
        ((SmartRefreshLayout) fragment.getView().findViewById(R.id.refresh_layout)).c();
        waitUntil("other anchors", () -> list.getAdapter().getItemCount() == 20 && item(0) != null
                && "主播1101".equals(((TextView) item(0).itemView.findViewById(R.id.tvName)).getText().toString()));
        // Six seconds later the read flag is set for 1001, even though row 0 now shows 1101, and
        // not for 1101. The flag follows the greeted anchor's id, not the row position.
        advance(6000);
        assertTrue(PrefUtils.getBoolean(app, "1001showRead", false));
        assertFalse(PrefUtils.getBoolean(app, "1101showRead", false));
    }

    @Test
    public void questionGreetingSendsTheQuestionAndSchedulesAnAnswer() throws Exception {
        script(null, RandomUtils.class, new Script(0, 80, 50, 0));
        // Scripting both RandomUtils and the fragment's own random makes greeting 1002 send this
        // question and schedule the answer "不是".
        script(fragment, ZimNavHomeFragment.class, new Script(0, 10, 60));
        fragment.greetUser(1);
        assertEquals("你是本地人吗？", awaitPost("/api/message/add").getString("content"));
        waitUntil("robot answer", () -> robotCommands.size() == 1);
        assertEquals("answer", robotCommands.get(0).getString("cmd"));
        assertEquals("不是", robotCommands.get(0).getString("text"));
    }

    @Test
    public void emptyGreetingSettingOnlyMarks() throws Exception {
        // With an empty greeting, anchor 1003 (row 2) is still marked as greeted, and the 300 ms
        // pause gives a late post time to appear before the empty check.
        pref("hi.message", "");
        fragment.greetUser(2);
        assertTrue(PrefUtils.getBoolean(app, "hi_1003", false));
        Thread.sleep(300);
        assertTrue(posts("/api/message/add").isEmpty());
    }

    @Test
    public void openingAChatStartsTheMessageScreen() {
        item(0).itemView.performClick();
        Intent intent = nextActivity();
        assertEquals(ZimMessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("friendId"));
        assertEquals("主播1001", intent.getStringExtra("targetName"));
        assertEquals("http://chat.example/a1001.png", intent.getStringExtra("photoUrl"));
    }

    @Test
    public void leavingBeforeTheCallLookupsAnswerStartsNoCall() throws Exception {
        // The latch keeps both lookup replies waiting until the screen is gone. The default
        // handler collects uncaught exceptions from any thread, and it is restored in finally so
        // later tests are unaffected.
        CountDownLatch answer = new CountDownLatch(1);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            replies.put("/chatserver/api/voice/real/anchor", form -> held(answer, "{\"code\":0,\"data\":{\"anchorid\":1000001}}"));
            replies.put("/chatserver/api/anchor/online/state", form -> held(answer, "{\"code\":0,\"onlineState\":\"在线\"}"));
            PrefUtils.put(app, "coin", 1000);
            // Anchor 1002 already has a remembered id, so the test expects its tap to go straight
            // to the online-state check, while 1001's tap asks for the real anchor.
            PrefUtils.put(app, "1002MessageSpecialIds", "1000002");
            item(0).itemView.findViewById(R.id.btnCall).performClick();
            item(1).itemView.findViewById(R.id.btnCall).performClick();
            waitUntil("both asked", () -> posts("/api/voice/real/anchor").size() == 1 && posts("/api/anchor/online/state").size() == 1);
            // Destroys the home screen before the answers are released. The lookup for 1001 still
            // stores its result, but the test expects no crash and no call screen.
            home.pause().stop().destroy();
            answer.countDown();
            waitUntil("lookup remembered", () -> "1000001".equals(PrefUtils.getString(app, "1001MessageSpecialIds", "")));
            Thread.sleep(300);
            advance(1000);
            assertTrue(crashes.isEmpty());
            assertEquals(null, nextActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Blocks the server's reply until the latch opens, and turns an interruption into an
     * IllegalStateException.
     */
    private static String held(CountDownLatch answer, String body) {
        try {
            answer.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    @Test
    public void callingChecksRealAnchorBalanceAndOnlineState() throws Exception {
        // Only virtual anchor 1001 maps to a real anchor (1000001); every other id gets no data.
        replies.put("/chatserver/api/voice/real/anchor", form -> form.getString("virtualAnchorid").equals("1001")
                ? "{\"code\":0,\"data\":{\"anchorid\":1000001}}" : "{\"code\":0}");
        // A one-element array, so the lambda can see the later change to "离线" even though the
        // captured variable must be effectively final.
        String[] online = {"在线"};
        replies.put("/chatserver/api/anchor/online/state", form -> "{\"code\":0,\"onlineState\":\"" + online[0] + "\",\"rtmState\":\"Y\"}");

        item(0).itemView.findViewById(R.id.btnCall).performClick();
        assertEquals("1000001", awaitPost("/api/anchor/online/state").getString("userid"));
        assertEquals("1000001", PrefUtils.getString(app, "1001MessageSpecialIds", ""));
        // With no coins stored, the first tap stops at the balance toast after asking for the real
        // anchor and checking its online state.
        waitUntil("balance toast", () -> "您的余额不足".equals(ShadowToast.getTextOfLatestToast()));

        PrefUtils.put(app, "coin", 1000);
        online[0] = "离线";
        item(0).itemView.findViewById(R.id.btnCall).performClick();
        waitUntil("offline toast", () -> "当前用户离线或忙碌".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap used the stored 1000001 rather than asking again, so the lookup count is
        // still one.
        assertEquals(1, posts("/api/voice/real/anchor").size());

        // 1002 gets no real anchor, so even while "离线" is returned the test expects no third toast
        // and a voice call screen on the own id's channel.
        item(1).itemView.findViewById(R.id.btnCall).performClick();
        waitUntil("call screen", () -> ShadowToast.shownToastCount() == 2 && org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = nextActivity();
        assertEquals(ZimVoiceChatViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("friendid"));
        assertEquals("主播1002", intent.getStringExtra("name"));
        assertEquals("7", intent.getStringExtra("channelName"));
        assertTrue(intent.getBooleanExtra("isSelfCall", false));
        assertFalse(intent.getBooleanExtra("iszid", false));
    }
}
