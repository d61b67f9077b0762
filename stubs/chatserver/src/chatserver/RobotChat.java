/*
 * Part of the stand-in for the app's backend server: the robot-chat WebSocket /chatserver/robot/chat/{userid}.
 * Each text frame is one JSON command; after its delay the anchor's message is stored like /api/message/add
 * and sent down the socket.
 */
package chatserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class RobotChat {
    private final ChatServer server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chatserver-robot");
        t.setDaemon(true);
        return t;
    });

    RobotChat(ChatServer server) {
        this.server = server;
    }

    void shutdown() {
        timer.shutdownNow();
    }

    WebSocketListener listener(String userid) {
        return new WebSocketListener() {
            @Override public void onMessage(WebSocket ws, String text) {
                command(ws, userid, text);
            }

            @Override public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override public void onFailure(WebSocket ws, Throwable t, Response response) {
                System.err.println("chatserver: robot chat for user " + userid + " failed: " + t);
            }
        };
    }

    private void command(WebSocket ws, String userid, String text) {
        String content;
        String anchorId;
        long delay;
        try {
            JSONObject c = JSON.parseObject(text);
            String cmd = c.getString("cmd");
            anchorId = c.getString("anchorId");
            delay = Math.max(0, c.getLongValue("delay"));
            if ("invite".equals(cmd)) {
                content = server.setting("invite.message");
            } else if ("message".equals(cmd) || "answer".equals(cmd)) {
                content = c.getString("text");
            } else {
                throw new IllegalArgumentException("unknown cmd " + cmd);
            }
            if (anchorId == null || anchorId.isEmpty() || content == null) {
                throw new IllegalArgumentException("missing anchorId or text");
            }
        } catch (RuntimeException e) {
            System.err.println("chatserver: ignored robot command " + text + " (" + e.getMessage() + ")");
            return;
        }
        timer.schedule(() -> {
            JSONObject msg = server.addMessage(anchorId, userid, content);
            ws.send(msg.toJSONString());
        }, delay, TimeUnit.SECONDS);
    }
}
