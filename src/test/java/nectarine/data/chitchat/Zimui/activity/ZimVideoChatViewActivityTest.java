/*
 * Drives the video call screen under Robolectric from dialling to hang-up. Each test stores a
 * balance, then opens the activity with call extras through call(), and plays the peer's side by
 * posting ZimEventBean events on the default EventBus. It checks the views, the engine's channel,
 * the stored coins and the requests the screen posts. The @Before method grants the permissions
 * and registers the subscriber before any activity is built, so setup() in call() finds both in
 * place. Billing is read back from the "coin" preference, which the tests expect to fall by 500
 * per started minute: 2000 becomes 1500 on answer and 1000 a minute later.
 */
package nectarine.data.chitchat.Zimui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nectarine.data.chitchat.AppTestBase;
import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimmodel.entity.ZimEventBean;
import nectarine.data.chitchat.Zimui.dialog.ChargeSelectDialog;
import nectarine.data.chitchat.Zimui.dialog.GiftDialog;
import nectarine.data.chitchat.Zimutils.AppInitializer;
import nectarine.data.chitchat.Zimutils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ZimVideoChatViewActivityTest extends AppTestBase {
    /**
     * One subscriber per test instance, fed by both the screen's posts and the test's own peer()
     * posts. Because of this, types also holds the types peer() sent, and assertions should only
     * look for types the test never posts itself, such as "回复拒绝".
     */
    private final Events events = new Events();
    private ActivityController<ZimVideoChatViewActivity> controller;
    private ZimVideoChatViewActivity activity;

    public static class Events {
        final List<String> types = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ZimEventBean event) {
            types.add(event.getType());
        }
    }

    @Before
    public void signIn() {
        // The own id "7" is also the channel name of a self call, which is why the outgoing-call
        // test expects the engine to be on channel "7".
        pref("userid", "7");
        PrefUtils.put(app, "vip", 1);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBus.getDefault().register(events);
    }

    /** Opens the call screen as the rest of the app does, with coins the test stores. */
    private void call(int coins, boolean selfCall, String... flags) {
        // Stored before the activity is built, so the balance is already in place when setup()
        // runs the screen's start-up code.
        PrefUtils.put(app, "coin", coins);
        // A self call uses the own id as channel, and an incoming call uses the friend's id
        // "1001", which the accepting test reads back from the engine.
        Intent intent = new Intent(app, ZimVideoChatViewActivity.class)
                .putExtra("channelName", selfCall ? "7" : "1001")
                .putExtra("friendid", "1001")
                .putExtra("name", "主播1001")
                .putExtra("isSelfCall", selfCall);
        // Each flag such as "isBeg" or "isFromPush" becomes a boolean extra set to true; calls
        // without flags carry none.
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        // setup() takes the activity through create, start and resume to a visible window, so the
        // views are laid out before the test clicks them.
        controller = Robolectric.buildActivity(ZimVideoChatViewActivity.class, intent).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private RtcEngine engine() throws Exception {
        // Reads the private "rtcEngine" field by reflection; renaming that field makes
        // getDeclaredField throw NoSuchFieldException in every test that calls engine().
        Field field = ZimVideoChatViewActivity.class.getDeclaredField("rtcEngine");
        field.setAccessible(true);
        return (RtcEngine) field.get(activity);
    }

    private void peer(String type) {
        // Only the type is set, so the screen reacts to the type alone, just as it would to the
        // peer's message.
        ZimEventBean event = new ZimEventBean();
        event.setType(type);
        EventBus.getDefault().post(event);
    }

    private String lastMessage() throws InterruptedException {
        return awaitPost("/api/message/add").getString("content");
    }

    @Test
    public void outgoingCallIsAnsweredBilledPerMinuteAndHungUpByThePeer() throws Exception {
        call(2000, true);
        TextView tips = (TextView) view(R.id.tips);
        // The tip text cycles: the first entry shows at open and the second after one simulated
        // second.
        assertEquals(AppInitializer.getCallTips()[0], tips.getText().toString());
        advance(1000);
        assertEquals(AppInitializer.getCallTips()[1], tips.getText().toString());

        peer("接收");
        assertEquals(View.VISIBLE, view(R.id.control_panel).getVisibility());
        assertEquals("7", engine().getChannel());
        // The charge happens off the test thread, so the test polls until the balance reads 2000 −
        // 500 = 1500.
        waitUntil("first minute charged", () -> PrefUtils.getInt(app, "coin", 0) == 1500);
        assertEquals("视频", awaitPost("/api/anchor/call/record/tmp/insert").getString("consumeType"));

        // Sixty simulated seconds later the second minute is charged: 1500 − 500 = 1000.
        advance(60000);
        waitUntil("second minute charged", () -> PrefUtils.getInt(app, "coin", 0) == 1000);

        peer("挂断");
        waitUntil("duration message", () -> posts("/api/message/add").size() == 1);
        // Just over a minute has passed, so the duration text in the message starts with "01:0".
        assertTrue(lastMessage().contains("#通话时长s#01:0"));
        // The screen closes one second after the hang-up, not at once, hence the extra advance
        // before checking isFinishing.
        advance(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unansweredCallOffersCancelThenEndsAsMissed() throws Exception {
        call(2000, true);
        // The cancel button must still be hidden at 13.5 s and shown by 14.5 s. Another 10 s (24.5
        // s in all) ends the call as missed, with callType "2".
        advance(13500);
        assertEquals(View.GONE, view(R.id.btn_cancel).getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, view(R.id.btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txt_cancel).getVisibility());

        advance(10000);
        assertEquals("2", awaitPost("/api/anchor/call/record/insert").getString("callType"));
        assertEquals("#未接听s#", lastMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingAnIncomingCallTellsThePeer() throws Exception {
        // An incoming call (selfCall false) shows the accept/refuse controls instead of the
        // dialling view.
        call(2000, false);
        assertEquals(View.VISIBLE, view(R.id.acceptController).getVisibility());
        view(R.id.btn_refuse).performClick();
        assertTrue(events.types.contains("回复拒绝"));
        assertTrue(lastMessage().contains("#拒绝s#"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingNeedsVipAndBalance() throws Exception {
        // Without VIP, accepting opens ZimVIPActivity. With VIP but only 100 coins, accepting
        // shows the charge dialog and also sends a refusal to the peer.
        PrefUtils.put(app, "vip", 0);
        call(2000, false);
        view(R.id.btn_accept).performClick();
        assertEquals(ZimVIPActivity.class.getName(), nextActivity().getComponent().getClassName());

        PrefUtils.put(app, "vip", 1);
        call(100, false);
        view(R.id.btn_accept).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChargeSelectDialog && dialog.isShowing());
        assertTrue(events.types.contains("回复拒绝"));
        assertTrue(lastMessage().contains("#拒绝s#"));
    }

    @Test
    public void acceptingWithCoinsJoinsMutesAndHangsUp() throws Exception {
        call(2000, false);
        view(R.id.btn_accept).performClick();
        assertTrue(events.types.contains("回复接收"));
        assertEquals("1001", engine().getChannel());
        view(R.id.btn_mute).performClick();
        assertTrue(engine().isLocalAudioMuted());
        waitUntil("timer", () -> PrefUtils.getInt(app, "coin", 0) == 1500);

        view(R.id.btn_call).performClick();
        waitUntil("duration message", () -> posts("/api/message/add").size() == 1);
        assertTrue(lastMessage().contains("#通话时长s#"));
    }

    @Test
    public void closingTheScreenStopsTheBilling() throws Exception {
        call(2000, false);
        view(R.id.btn_accept).performClick();
        waitUntil("first minute charged", () -> PrefUtils.getInt(app, "coin", 0) == 1500);
        // Tears the screen down fully, then moves the clock a minute and sleeps 1.5 s of real time
        // so any background timer gets a chance to run. The balance staying at 1500 shows that no
        // second minute was charged.
        controller.pause().stop().destroy();
        advance(60000);
        Thread.sleep(1500);
        advance(1000);
        assertEquals(1500, PrefUtils.getInt(app, "coin", 0));
    }

    @Test
    public void giftIsGivenOnlyWhenTheBalanceCoversIt() throws Exception {
        // 150 coins cover one 100-coin gift and leave 50. The second attempt then fails with the
        // balance message and no new post.
        call(150, true);
        view(R.id.gift).performClick();
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertTrue(gifts instanceof GiftDialog);
        findText(gifts.getWindow().getDecorView(), "玫瑰 100金币").performClick();
        assertEquals(50, PrefUtils.getInt(app, "coin", 0));
        assertEquals("100", awaitPost("/api/user/consume/record/insert").getString("consumeAmount"));
        assertEquals("100", awaitPost("/api/anchor/gift/insert").getString("coin"));
        assertTrue(events.types.contains("礼物"));

        view(R.id.gift).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(root, "玫瑰 100金币").performClick();
        assertTrue(findText(root, "您的余额不足") != null);
        assertEquals(50, PrefUtils.getInt(app, "coin", 0));
        // The pause gives a stray consume post time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, posts("/api/user/consume/record/insert").size());
    }

    @Test
    public void begMatchingEndsInTheChargeDialog() {
        // With zero coins and "isBeg", the loading view shows first, and after 3000 ms the charge
        // dialog appears.
        call(0, false, "isBeg");
        assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());
        advance(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChargeSelectDialog && dialog.isShowing());
    }

    @Test
    public void acceptingFromPushChecksTheAnchorAndPushesWhenRtmIsDown() throws Exception {
        // rtmState "N" in this reply is what leads the screen to store SimulationWeight 20 and
        // send a "模拟视频" push for anchor 1001.
        reply("/api/anchor/online/state", "{\"code\":0,\"onlineState\":\"在线\",\"rtmState\":\"N\"}");
        call(2000, false, "isFromPush");
        view(R.id.btn_accept).performClick();
        assertEquals(20, PrefUtils.getInt(app, "SimulationWeight", 0));
        assertEquals("1001", awaitPost("/api/anchor/online/state").getString("userid"));
        assertEquals("模拟视频", awaitPost("/api/msg/push").getString("type"));
        assertEquals("1001", posts("/api/msg/push").get(0).getString("anchorId"));
    }
}
