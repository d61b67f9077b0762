/*
 * Base for Robolectric tests. Before each test it resets the default EventBus and starts a
 * MockWebServer. The server's dispatcher records each form POST as a JSONObject and answers it
 * from a reply table keyed by path. Robot chat paths are upgraded to a WebSocket that records each
 * command. The helpers drive the main looper until a post, a condition or a started activity
 * appears, and query what was recorded.
 */
package nectarine.data.chitchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimutils.PrefUtils;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A local server on the hosts setting (chat.example and the others are 127.0.0.1:80) that gives
 * the replies each test sets and records what the app posts, including the robot chat commands.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer server;
    /**
     * Keyed by the full path after double slashes are collapsed, for example
     * "/chatserver/api/user/login". The function gets the decoded form and returns the reply body.
     */
    protected final Map<String, Function<JSONObject, String>> replies = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists, because the server's threads append while the test thread iterates.
     */
    protected final List<JSONObject> posted = new CopyOnWriteArrayList<>();
    protected final List<JSONObject> robotCommands = new CopyOnWriteArrayList<>();
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears EventBus's static default instance, so subscribers left registered by an earlier
        // test's activities or services don't get this test's events.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        // Static fields outlive each test in the same JVM, so this one is reset here.
        ZimChatApplication.imei = "";
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The app's URLs contain "chatserver//api"; collapsing the double slash makes them
                // match the keys that reply() builds.
                String path = request.getPath().replace("//", "/");
                if (path.startsWith("/chatserver/robot/chat/")) {
                    // Robot chat requests get a WebSocket upgrade instead of a recorded POST, and
                    // each text frame is parsed into robotCommands.
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            robotCommands.add(JSONObject.parseObject(text));
                        }
                    });
                }
                JSONObject form = new JSONObject();
                form.put("path", path);
                // Parses the url-encoded body. The limit of 2 keeps any '=' inside a value, and
                // pieces without '=', such as an empty body, are dropped, so the form then holds
                // only path.
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        form.put(decode(kv[0]), decode(kv[1]));
                    }
                }
                // Recorded before the reply is chosen, so posts to paths with no reply still show
                // up in posts().
                posted.add(form);
                Function<JSONObject, String> reply = replies.get(path);
                if (reply == null) {
                    // A path with no reply set gets HTTP 404 with a small JSON body.
                    return new MockResponse().setResponseCode(404).setBody("{\"code\":404}");
                }
                return new MockResponse().setBody(reply.apply(form));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void reply(String path, String body) {
        // The reply ignores the form, and each call replaces any earlier reply for the same path.
        replies.put("/chatserver" + path, form -> body);
    }

    protected void pref(String key, String value) {
        PrefUtils.put(app, key, value);
    }

    /** Runs the main looper (without moving its clock) until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds, which gives OkHttp's
        // threads time to deliver callbacks that post back to the main looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Runs the main looper, moving its clock on by 100 ms a step, until an activity of the app is
     * started (the system's permission screen passed over).
     */
    protected Intent awaitActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            advance(100);
            Intent started;
            // Drains the queue each round, skips intents with no component set, and returns the
            // first explicit one.
            while ((started = nextActivity()) != null) {
                if (started.getComponent() != null) {
                    return started;
                }
            }
            Thread.sleep(10);
        }
        // After 100 rounds, which is 10 s of looper time, the test fails; the return below is
        // never reached.
        fail("no activity started");
        return null;
    }

    /** The posts to that path so far. */
    protected List<JSONObject> posts(String path) {
        // A fresh list is built on each call, so a list the caller already holds doesn't grow with
        // later posts.
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        for (JSONObject form : posted) {
            if (form.getString("path").equals("/chatserver" + path)) {
                found.add(form);
            }
        }
        return found;
    }

    protected JSONObject awaitPost(String path) throws InterruptedException {
        waitUntil(path, () -> !posts(path).isEmpty());
        // Returns the most recent matching post, for example the second login after a jump event.
        return posts(path).get(posts(path).size() - 1);
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The view under root that shows that text. */
    protected static View findText(View root, String text) {
        // Matches the whole text exactly. The search is depth-first, so the first match in child
        // order wins, and it returns null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
