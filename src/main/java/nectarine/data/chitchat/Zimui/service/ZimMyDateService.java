/*
 * Fetches the first appointment page, thirty entries, with one form POST per start, and forwards
 * the reply's data field as a JSON string to a single receiver class. onStartCommand only enqueues
 * the call, and OkHttp runs the callback on its own thread. Both the failure and the response
 * callbacks stop the service for that startId, so the service lives only while a request is out.
 */
package nectarine.data.chitchat.Zimui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import nectarine.data.chitchat.Zimui.fragment.ZimChatPeopleFragment;
import nectarine.data.chitchat.Zimutils.JsonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the first page of appointments and hands it to ZimChatPeopleFragment.MyReceiver.
 */
public class ZimMyDateService extends Service {
    public static final String ACTION_APPOINTMENTS = "nectarine.data.chitchat.APPOINTMENTS";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The same form is sent on every start, and nothing here asks for any page past the first.
        FormBody body = new FormBody.Builder().add("page", "1").add("pageSize", "30").build();
        Request request = new Request.Builder().url("http://appointments.example/chatserver//api/appointment/list").post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("ZimMyDateService", "http request error");
                stopSelf(startId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                // The HTTP status isn't checked: any body that parses as a JSON object or array
                // goes on, and one with no data field sends nothing.
                if (JsonUtils.isJson(res)) {
                    String data = JSON.parseObject(res).getString("data");
                    if (data != null) {
                        Intent broadcast = new Intent(ACTION_APPOINTMENTS);
                        // setClass makes the broadcast explicit, so only that receiver class gets
                        // it.
                        broadcast.setClass(getApplicationContext(), ZimChatPeopleFragment.MyReceiver.class);
                        broadcast.putExtra("data", data);
                        sendBroadcast(broadcast);
                    }
                }
                // stopSelf(startId) stops only when no later start has come in, so an overlapping
                // start keeps the service alive for its own request.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
