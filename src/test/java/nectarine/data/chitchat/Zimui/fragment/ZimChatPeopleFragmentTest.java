/*
 * Tests the appointments tab. The static chatList in ZimChatPeopleFragment is shared by the date
 * service, the home screen, the fragment and these tests, so @Before clears it and resets
 * isSyncing first. Setup then follows the login order: the service loads three rows into chatList
 * before ZimHomeActivity exists, the tab is opened by tapping its label, and the fragment is
 * looked up by tag. Each test changes chatList or taps views, waits for background work to finish,
 * and reads the outcome from chatList, preferences and the recorded posts.
 */
package nectarine.data.chitchat.Zimui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nectarine.data.chitchat.AppTestBase;
import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimconfig.AppConfig;
import nectarine.data.chitchat.Zimui.activity.ZimAnchorDetailActivity;
import nectarine.data.chitchat.Zimui.activity.ZimChatPeopleDetailActivity;
import nectarine.data.chitchat.Zimui.activity.ZimHomeActivity;
import nectarine.data.chitchat.Zimui.activity.ZimRealAnchorDetailActivity;
import nectarine.data.chitchat.Zimui.entity.ZimChatPeopleEntity;
import nectarine.data.chitchat.Zimui.service.ZimMyDateService;
import nectarine.data.chitchat.Zimutils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ZimChatPeopleFragmentTest extends AppTestBase {
    private static final List<ZimChatPeopleEntity> chatList = ZimChatPeopleFragment.chatList;
    private ActivityController<ZimHomeActivity> home;
    private ZimChatPeopleFragment fragment;
    private RecyclerView list;

    /**
     * Arguments come in pairs of id then name. rows(3001, "小红", 1000005, "小兰", 3002, "小青") gives
     * three rows, and an odd count throws at idsAndNames[i + 1]. Each row's createTime embeds i /
     * 2 + 1, so rows differ, and the location test's preference key depends on the first row's
     * value.
     */
    private static String rows(Object... idsAndNames) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            JSONObject row = new JSONObject();
            row.put("userid", idsAndNames[i]);
            row.put("name", idsAndNames[i + 1]);
            row.put("age", 22);
            row.put("createTime", "2026-12-0" + (i / 2 + 1) + " 10:00:00");
            array.add(row);
        }
        return "{\"code\":0,\"data\":" + array.toJSONString() + "}";
    }

    @Before
    public void openAppointments() throws Exception {
        chatList.clear();
        ZimChatPeopleFragment.isSyncing = false;
        pref("userid", "7");
        pref("appoint.message", "我想应约");
        // The ids differ in kind: tapping the head of 1000005 opens ZimRealAnchorDetailActivity,
        // while 3001 opens ZimAnchorDetailActivity, as the tap test expects.
        reply("/api/appointment/list", rows(3001, "小红", 1000005, "小兰", 3002, "小青"));
        // As at login: the date service's broadcast reaches MyReceiver before the home screen exists.
        Robolectric.buildService(ZimMyDateService.class).create().startCommand(0, 1);
        // Waits for the service's rows before building the home screen, so the list is already
        // filled when the fragment first shows.
        waitUntil("date service rows", () -> chatList.size() == 3);
        home = Robolectric.buildActivity(ZimHomeActivity.class).setup();
        findText(home.get().getWindow().getDecorView(), "约会").performClick();
        fragment = (ZimChatPeopleFragment) home.get().getSupportFragmentManager().findFragmentByTag("appointments");
        list = fragment.getView().findViewById(R.id.appointRecycler);
        // Waits until every entry has its content and row 1 is laid out, because child()
        // dereferences the view holder and would throw for a row not yet bound.
        waitUntil("appointments", () -> chatList.size() == 3 && chatList.stream().allMatch(entry -> entry.getContent() != null)
                && list.findViewHolderForAdapterPosition(1) != null);
    }

    private View child(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // turns into a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listShowsAppointmentsThatStayTheSameOnReload() throws Exception {
        List<String> shown = new ArrayList<>();
        // Iterates over a copy, so a list replaced by background work can't disturb the loop.
        for (ZimChatPeopleEntity entry : new ArrayList<>(chatList)) {
            assertTrue(AppConfig.contentsByType.get("" + entry.getType()).contains(entry.getContent()));
            assertFalse(entry.getAddress().isEmpty());
            assertFalse(entry.getTime().isEmpty());
            assertTrue(Arrays.asList("我买单", "你买单", "AA制").contains(entry.getForMoney()));
            shown.add(entry.getName() + entry.getContent() + entry.getAddress() + entry.getTime() + entry.getForMoney());
        }
        assertEquals(chatList.get(0).getContent(), ((TextView) child(0, R.id.tvContent)).getText().toString());

        ((SmartRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout)).c();
        // The test expects this to be the third post to /api/appointment/list since setup, and the
        // reloaded entries to match the earlier ones field by field.
        waitUntil("reload", () -> posts("/api/appointment/list").size() == 3 && chatList.size() == 3);
        // Sleeps, then runs the main looper dry, so any pending UI-thread update has landed before
        // the list is compared.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, chatList.size());
        for (int i = 0; i < 3; i++) {
            ZimChatPeopleEntity entry = chatList.get(i);
            assertEquals(shown.get(i), entry.getName() + entry.getContent() + entry.getAddress() + entry.getTime() + entry.getForMoney());
        }
    }

    @Test
    public void pullDownChangesTheListOnlyOnTheUiThread() throws Exception {
        reply("/api/appointment/list", rows(4001, "小白"));
        ((SmartRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout)).c();
        // Busy-waits for the background request. The 300 ms pause that follows then shows that
        // chatList still has three entries, i.e. the new row is applied only once the main thread
        // runs.
        while (posts("/api/appointment/list").size() < 3) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        assertEquals(3, chatList.size());
        waitUntil("replaced", () -> chatList.size() == 1 && list.getAdapter().getItemCount() == 1);
        assertEquals("小白", chatList.get(0).getName());
    }

    /**
     * Reads /amap-pois.json and keeps the titles of places north of latitude 39 that carry the
     * keyword; these are the addresses the location test accepts. try-with-resources closes the
     * stream, and a missing resource would throw a NullPointerException on in.
     */
    private static List<String> poiTitles(String keyword) throws Exception {
        try (InputStream in = ZimChatPeopleFragmentTest.class.getResourceAsStream("/amap-pois.json")) {
            List<String> titles = new ArrayList<>();
            for (Object poi : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                JSONObject item = (JSONObject) poi;
                if (item.getDouble("latitude") > 39 && item.getJSONArray("keywords").contains(keyword)) {
                    titles.add(item.getString("title"));
                }
            }
            return titles;
        }
    }

    @Test
    public void locationFixGivesNearbyPlacesAndTrimsMarkers() throws Exception {
        // Prepares three cases. Row 0's content "一起去吃火锅^" should lose its trailing "^". Row 1
        // keeps its address "随意". Row 2, of type 0, should get the location "咖啡厅" and a café
        // address.
        chatList.get(0).setType(1);
        chatList.get(0).setContent("一起去吃火锅^");
        chatList.get(1).setType(6);
        chatList.get(1).setContent("去夜市逛逛吃小吃^");
        chatList.get(1).setAddress("随意");
        chatList.get(2).setType(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        // The fix at 39.91/116.40 falls inside the poiTitles latitude filter, so the nearby places
        // match the lists the test compares against.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Also waits for isSyncing to clear, so every row has been processed before the checks.
        waitUntil("places", () -> "咖啡厅".equals(chatList.get(2).getLocation()) && !ZimChatPeopleFragment.isSyncing);
        assertEquals("一起去吃火锅", chatList.get(0).getContent());
        // The trimmed content is also saved under "content_" + name + "_" + createTime, here for
        // 小红 with the first row's createTime.
        assertEquals("一起去吃火锅", PrefUtils.getString(app, "content_小红_2026-12-01 10:00:00", ""));
        assertTrue(poiTitles("火锅").contains(chatList.get(0).getAddress()));
        assertEquals("去夜市逛逛吃小吃", chatList.get(1).getContent());
        assertEquals("随意", chatList.get(1).getAddress());
        assertTrue(poiTitles("咖啡厅").contains(chatList.get(2).getAddress()));
    }

    @Test
    public void answeringSendsOnceAndSavesTheEntry() throws Exception {
        // Answers row 0. The message text comes from the "appoint.message" preference, and the
        // entry is saved first in the ChatListData JSON array.
        child(0, R.id.btnMyCommissioned).performClick();
        JSONObject message = awaitPost("/api/message/add");
        assertEquals("我想应约", message.getString("content"));
        assertEquals("3001", message.getString("friendid"));
        assertEquals("7", message.getString("userid"));
        assertEquals("小红", JSON.parseArray(PrefUtils.getString(app, "ChatListData", "")).getJSONObject(0).getString("name"));
        waitUntil("answered", () -> "已应约".equals(((TextView) child(0, R.id.btnMyCommissioned)).getText().toString()));

        // A second tap shows the already-answered toast, and the post count stays at one.
        child(0, R.id.btnMyCommissioned).performClick();
        waitUntil("second toast", () -> " 您已应约过此次约会,不能再次应约".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, posts("/api/message/add").size());
    }

    @Test
    public void tapsOpenDetailAndProfileByUserid() {
        child(0, R.id.llayout).performClick();
        Intent detail = nextActivity();
        assertEquals(ZimChatPeopleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("小红", ((ZimChatPeopleEntity) detail.getSerializableExtra("detailList")).getName());

        child(1, R.id.ivHeadPhoto).performClick();
        Intent real = nextActivity();
        assertEquals(ZimRealAnchorDetailActivity.class.getName(), real.getComponent().getClassName());
        assertEquals("小兰", real.getStringExtra("name"));

        child(0, R.id.ivHeadPhoto).performClick();
        assertEquals(ZimAnchorDetailActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void dateServiceBroadcastReplacesTheList() throws Exception {
        reply("/api/appointment/list", rows(4001, "小白", 4002, "小黑"));
        // Starting the service again with a new reply replaces the whole list, and the adapter
        // follows with two rows.
        Robolectric.buildService(ZimMyDateService.class).create().startCommand(0, 1);
        waitUntil("replaced", () -> chatList.size() == 2);
        assertEquals("小白", chatList.get(0).getName());
        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void blockedUserIsGoneOnResume() {
        // The block flag for 3001 takes effect on resume: that row is dropped and 小兰 moves to
        // index 0.
        PrefUtils.put(app, "block_3001", true);
        home.pause().resume();
        assertEquals(2, chatList.size());
        assertEquals("小兰", chatList.get(0).getName());
    }
}
