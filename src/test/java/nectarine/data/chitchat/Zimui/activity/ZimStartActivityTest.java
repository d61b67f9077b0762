/*
 * Drives the start screen against the recording server and checks where it routes. On a first
 * start it fetches settings, shows the consent dialog, asks for permissions and logs in by IMEI.
 * On a later start it logs in at once, by the stored userid if there is one and otherwise by IMEI,
 * then opens home, login select or register according to the reply. The tests also check the
 * consent links, the decline button, the error toasts and the retry on a jump event.
 */
package nectarine.data.chitchat.Zimui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import nectarine.data.chitchat.AppTestBase;
import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimui.entity.ZimJumpEntity;
import nectarine.data.chitchat.Zimui.service.ZimMyDateService;
import nectarine.data.chitchat.Zimui.service.ZimMyGirlPagerService;
import nectarine.data.chitchat.Zimutils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ZimStartActivityTest extends AppTestBase {
    /**
     * Login reply data; the first test expects userid 7 and coin 800 from it to end up in
     * preferences.
     */
    private static final String USER = "{\"userid\":7,\"createTime\":\"2026-01-01 10:00:00\",\"photo\":\"http://chat.example/p.png\","
            + "\"nickName\":\"小明\",\"coin\":800,\"vip\":1,\"address\":\"北京\"}";

    private ActivityController<ZimStartActivity> controller;

    private ZimStartActivity start() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the activity's first
        // requests are already sent when it returns.
        controller = Robolectric.buildActivity(ZimStartActivity.class, intent).setup();
        return controller.get();
    }

    private ZimStartActivity launch() throws InterruptedException {
        // Two settings entries; the first test expects each value to be stored in preferences
        // under its key, for example hi.message.
        reply("/api/sys/setting/list", "{\"code\":0,\"data\":[{\"keys\":\"permission.use\",\"values\":\"on\"},"
                + "{\"keys\":\"hi.message\",\"values\":\"你好\"}]}");
        ZimStartActivity activity = start();
        awaitPost("/api/sys/setting/list");
        return activity;
    }

    /** A later start: the consent was given before, so the app logs in at once. */
    private String laterLaunchRoute(String loginPath, String body) throws InterruptedException {
        PrefUtils.put(app, "isChangeFirsStart", true);
        reply(loginPath, body);
        launch();
        awaitPost(loginPath);
        // Class name of the first explicitly started activity after the login reply.
        return awaitActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchAsksConsentThenLogsInByImeiToHome() throws Exception {
        reply("/api/user/info/by/imei", "{\"code\":0,\"switch\":\"开\",\"data\":" + USER + "}");
        ZimStartActivity activity = launch();
        // The anchor list service is started before the dialog shows, ahead of any consent.
        assertEquals(ZimMyGirlPagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        View dialog = activity.findViewById(R.id.dialog_permission);
        waitUntil("consent dialog", () -> dialog.getVisibility() == View.VISIBLE);
        assertEquals("你好", PrefUtils.getString(app, "hi.message", ""));

        activity.findViewById(R.id.dialog_yes).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same code 1000 is fed back in the permission result below.
        assertEquals(1000, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        // Robolectric doesn't call this callback itself. The zero-filled array means every
        // permission was granted, since PERMISSION_GRANTED is 0.
        activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals("860000000000001", awaitPost("/api/user/info/by/imei").getString("imei"));
        assertEquals(ZimHomeActivity.class.getName(), awaitActivity().getComponent().getClassName());
        assertEquals("7", PrefUtils.getString(app, "userid", ""));
        assertEquals(800, PrefUtils.getInt(app, "coin", 0));
        // The appointment service starts only after login, so it is the next started service after
        // the anchor list one.
        assertEquals(ZimMyDateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenThePagesAndNoExits() throws Exception {
        ZimStartActivity activity = launch();
        TextView text = activity.findViewById(R.id.dialog_tv);
        waitUntil("consent dialog", () -> text.getText().length() > 0);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        // The consent text has four links, and only the first two are opened here.
        assertEquals(4, links.length);
        links[0].onClick(text);
        assertEquals("http://chat.example/user/app/useragreement.html", nextActivity().getDataString());
        links[1].onClick(text);
        assertEquals("http://chat.example/user/app/privacy.html", nextActivity().getDataString());
        // Pausing and stopping, as when another page covers it, must not finish the start screen.
        controller.pause().stop();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.dialog_no).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableSettingsStillLeadToTheConsentDialog() throws Exception {
        // Shut down before the start, so the settings POST gets no reply at all.
        server.shutdown();
        View dialog = start().findViewById(R.id.dialog_permission);
        waitUntil("consent dialog", () -> dialog.getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginRoutesByTheServersReply() throws Exception {
        // A reply of code 1 with no switch field goes to login select, unlike the next test.
        assertEquals(ZimLoginSelectActivity.class.getName(), laterLaunchRoute("/api/user/info/by/imei", "{\"code\":1}"));
    }

    @Test
    public void switchOffRoutesToRegisterWithoutAnErrorToast() throws Exception {
        assertEquals(ZimBoyRegisterActivity.class.getName(), laterLaunchRoute("/api/user/info/by/imei", "{\"code\":1,\"switch\":\"关\"}"));
        // One second of looper time lets any delayed toast show before the count is checked.
        advance(1000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void badBodyAndNoNetworkShowToasts() throws Exception {
        PrefUtils.put(app, "isChangeFirsStart", true);
        // A non-JSON body here should bring up the server-error toast.
        reply("/api/user/info/by/imei", "<html>error</html>");
        launch();
        awaitPost("/api/user/info/by/imei");
        waitUntil("error toast", () -> "服务器连接异常".equals(ShadowToast.getTextOfLatestToast()));

        // With the server gone, the retry from the jump event fails at the network and brings up
        // the no-network toast.
        server.shutdown();
        EventBus.getDefault().post(new ZimJumpEntity(true));
        waitUntil("network toast", () -> "请连接网络！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storedUseridLogsInByUseridAgainOnJump() throws Exception {
        pref("userid", "7");
        assertEquals(ZimHomeActivity.class.getName(), laterLaunchRoute("/api/user/login", "{\"code\":0,\"data\":" + USER + "}"));
        // The stored userid is sent as the login form's userid field.
        assertEquals("7", posts("/api/user/login").get(0).getString("userid"));

        EventBus.getDefault().post(new ZimJumpEntity(true));
        // The jump event makes the start screen post the login again, which is counted through
        // posts().
        waitUntil("second login", () -> posts("/api/user/login").size() == 2);
    }
}
