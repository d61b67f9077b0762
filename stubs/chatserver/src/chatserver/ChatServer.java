/*
 * Stand-in for the app's backend server (chat.example, api.example, appointments.example), which can't be
 * had here: one HTTP + WebSocket server on 127.0.0.1 that answers the app's form POSTs from the JSON files
 * in a data folder (settings, users, anchors, appointments), keeps what the app posts in memory lists and
 * prints each stored record as one JSON line on standard output. The robot-chat WebSocket is RobotChat.
 */
package chatserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class ChatServer {
    private final MockWebServer server = new MockWebServer();
    private final JSONArray settings, users, anchors, appointments;
    private final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> consumes = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> callRecords = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> gifts = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> pushes = Collections.synchronizedList(new ArrayList<>());
    private final RobotChat robot = new RobotChat(this);

    private ChatServer(File dir) throws IOException {
        settings = load(dir, "settings.json");
        users = load(dir, "users.json");
        anchors = load(dir, "anchors.json");
        appointments = load(dir, "appointments.json");
    }

    private static JSONArray load(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return (JSONArray) JSON.parse(text, Feature.OrderedField);
    }

    public static ChatServer start(File dataDir, int port) throws IOException {
        ChatServer cs = new ChatServer(dataDir);
        cs.server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                try {
                    cs.server.takeRequest(0, TimeUnit.MILLISECONDS); // keep the unread request log empty
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return cs.handle(request);
            }
        });
        cs.server.start(InetAddress.getByName("127.0.0.1"), port);
        System.out.println("chatserver listening on 127.0.0.1:" + cs.server.getPort() + ", data " + dataDir);
        return cs;
    }

    public void shutdown() {
        robot.shutdown();
        try {
            server.shutdown();
        } catch (IOException e) {
            System.err.println("chatserver shutdown: " + e);
        }
    }

    public int getPort() { return server.getPort(); }
    public List<JSONObject> getMessages() { return new ArrayList<>(messages); }
    public List<JSONObject> getConsumes() { return new ArrayList<>(consumes); }
    public List<JSONObject> getCallRecords() { return new ArrayList<>(callRecords); }
    public List<JSONObject> getGifts() { return new ArrayList<>(gifts); }
    public List<JSONObject> getPushes() { return new ArrayList<>(pushes); }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/chatserver/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(dir, port); // MockWebServer's threads keep the process alive until it is killed
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getPath() == null ? "/" : request.getPath();
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        path = path.replaceAll("/{2,}", "/");
        if (path.startsWith("/chatserver/")) path = path.substring("/chatserver".length());
        try {
            if (path.startsWith("/robot/chat/") && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                return new MockResponse().withWebSocketUpgrade(robot.listener(path.substring("/robot/chat/".length())));
            }
            JSONObject answer = route(path, parseForm(request.getBody().readUtf8()));
            return answer == null ? json(404, obj("code", 404)) : json(200, answer);
        } catch (RuntimeException e) {
            System.err.println("chatserver: " + path + " failed: " + e);
            return json(500, obj("code", 500));
        }
    }

    private JSONObject route(String path, Map<String, String> f) {
        switch (path) {
            case "/api/sys/setting/list": return obj("code", 0, "data", settings);
            case "/api/user/info/by/imei": return login(find(users, "imei", f.get("imei")));
            case "/api/user/login": return login(find(users, "userid", f.get("userid")));
            case "/api/user/info": {
                JSONObject u = find(users, "userid", f.get("userid"));
                return u == null ? obj("code", 1) : obj("code", 0, "data", copy(u));
            }
            case "/api/voice/anchor/list": {
                JSONArray page = new JSONArray();
                for (Object o : page(anchors, f, 20)) {
                    JSONObject a = (JSONObject) o;
                    page.add(obj("userid", a.get("userid"), "name", a.get("name"),
                            "photoUrl", a.get("photoUrl"), "onlineState", a.get("onlineState")));
                }
                return obj("code", 0, "data", page);
            }
            case "/api/voice/real/anchor": {
                JSONObject a = find(anchors, "userid", f.get("virtualAnchorid"));
                return a == null || a.get("realAnchorid") == null ? obj("code", 0)
                        : obj("code", 0, "data", obj("anchorid", a.get("realAnchorid")));
            }
            case "/api/anchor/online/state": {
                JSONObject a = find(anchors, "userid", f.get("userid"));
                return a == null ? obj("code", 1)
                        : obj("code", 0, "onlineState", a.get("onlineState"), "rtmState", a.get("rtmState"));
            }
            case "/api/appointment/list": return obj("code", 0, "data", new JSONArray(page(appointments, f, 20)));
            case "/api/user/consume/record/insert": {
                JSONObject u = find(users, "userid", f.get("userid"));
                if (u != null) {
                    synchronized (u) {
                        u.put("coin", Math.max(0, u.getIntValue("coin") - toInt(f.get("consumeAmount"))));
                    }
                }
                return stored("consume", consumes, f);
            }
            case "/api/anchor/call/record/insert":
                return stored("callRecord", callRecords, f);
            case "/api/anchor/call/record/tmp/insert": {
                JSONObject rec = null;
                synchronized (callRecords) {
                    for (JSONObject r : callRecords) {
                        if (f.get("id") != null && f.get("id").equals(r.getString("id"))) rec = r;
                    }
                    if (rec != null) {
                        rec.put("continueTime", toInt(rec.getString("continueTime")) + toInt(f.get("continueTime")));
                        rec.put("coin", toInt(rec.getString("coin")) + toInt(f.get("coin")));
                        print("callRecord", rec);
                    } else {
                        store("callRecord", callRecords, form(f));
                    }
                }
                return obj("code", 0);
            }
            case "/api/anchor/gift/insert":
                return stored("gift", gifts, f);
            case "/api/message/add":
                addMessage(f.get("userid"), f.get("friendid"), f.get("content"));
                return obj("code", 0);
            case "/api/msg/push":
                return stored("push", pushes, f);
            default: return null;
        }
    }

    private JSONObject login(JSONObject user) {
        JSONObject answer = user == null ? obj("code", 1) : obj("code", 0);
        String sw = setting("login.switch");
        if (sw != null) answer.put("switch", sw);
        if (user != null) answer.put("data", copy(user));
        return answer;
    }

    String setting(String key) {
        JSONObject s = find(settings, "keys", key);
        return s == null ? null : s.getString("values");
    }

    /** Stores a message exactly as /api/message/add does; returns the stored record. */
    JSONObject addMessage(String userid, String friendid, String content) {
        return store("message", messages, obj("userid", userid, "friendid", friendid, "content", content));
    }

    private JSONObject stored(String kind, List<JSONObject> list, Map<String, String> f) {
        store(kind, list, form(f));
        return obj("code", 0);
    }

    private JSONObject store(String kind, List<JSONObject> list, JSONObject record) {
        list.add(record);
        print(kind, record);
        return record;
    }

    private static void print(String kind, JSONObject record) {
        JSONObject line = obj("stored", kind);
        line.putAll(record);
        System.out.println(line.toJSONString());
    }

    private static JSONObject find(JSONArray rows, String key, String value) {
        if (value == null) return null;
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            if (value.equals(row.getString(key))) return row;
        }
        return null;
    }

    private static JSONObject form(Map<String, String> f) {
        return new JSONObject(new LinkedHashMap<>(f));
    }

    private static JSONObject copy(JSONObject row) {
        synchronized (row) { return new JSONObject(new LinkedHashMap<>(row)); }
    }

    private static List<Object> page(JSONArray rows, Map<String, String> f, int defaultSize) {
        int page = Math.max(1, toInt(f.getOrDefault("page", "1")));
        int size = f.containsKey("pageSize") ? toInt(f.get("pageSize")) : defaultSize;
        if (size <= 0) size = defaultSize;
        long from = (long) (page - 1) * size;
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
    }

    static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return form;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static MockResponse json(int status, JSONObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toJSONString());
    }
}
