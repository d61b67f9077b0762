/*
 * Opens one WebSocket per instance as it is built and sends each command as a JSON text frame with
 * cmd, anchorId, text and delay. The three schedule methods differ only in cmd and in whether text
 * is set. Incoming frames are only logged.
 */
package nectarine.data.chitchat.Zimui.weight;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The robot-chat client: sends the server the replies, invitations and answers that an anchor
 * gives after a delay, over a WebSocket.
 */
public class WeightConfig {
    private final WebSocket socket;

    private WeightConfig(String url) {
        // OkHttp connects in the background and queues frames sent before the socket opens, so
        // schedule calls can follow create at once.
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Log.d("WeightConfig", "robot message: " + text);
            }
        });
    }

    public static WeightConfig create(String url) {
        return new WeightConfig(url);
    }

    public void scheduleMessage(String anchorId, String text, int delaySeconds) {
        send("message", anchorId, text, delaySeconds);
    }

    public void scheduleInvite(String anchorId, int delaySeconds) {
        send("invite", anchorId, null, delaySeconds);
    }

    public void scheduleAnswer(String anchorId, String answer, int delaySeconds) {
        send("answer", anchorId, answer, delaySeconds);
    }

    private void send(String cmd, String anchorId, String text, int delaySeconds) {
        JSONObject command = new JSONObject();
        command.put("cmd", cmd);
        command.put("anchorId", anchorId);
        // For an invite, text is null; fastjson's toJSONString leaves null fields out by default,
        // so that frame has no text key.
        command.put("text", text);
        command.put("delay", delaySeconds);
        socket.send(command.toJSONString());
    }
}
