/*
 * Fetches page 1 of the anchor list, twenty entries for this device's channel, and writes the
 * reply's data field, a JSON string, to preferences. A fetch runs on each start and on each
 * refresh event whose flag is set. The service is subscribed to the default EventBus from onCreate
 * to onDestroy. A failed or non-JSON reply leaves the stored value as it was.
 */
package nectarine.data.chitchat.Zimui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import nectarine.data.chitchat.Zimconfig.DeviceInfo;
import nectarine.data.chitchat.Zimui.entity.ZimGirlPagerRefreshEntity;
import nectarine.data.chitchat.Zimutils.JsonUtils;
import nectarine.data.chitchat.Zimutils.PrefUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Keeps the preference "firstList", the anchors that the home screen's top row offers to greet,
 * filled from the anchor list, and fills it again after each greeting.
 */
public class ZimMyGirlPagerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and not in onStartCommand, which runs on every start, because
        // registering the same subscriber twice makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadFirstList();
        // If the process is killed, START_STICKY has the system recreate the service and call
        // onStartCommand again, which fetches once more.
        return START_STICKY;
    }

    @Subscribe
    public void onRefresh(ZimGirlPagerRefreshEntity entity) {
        // Runs on the posting thread; loadFirstList only enqueues the call, so the poster isn't
        // blocked. A false flag does nothing.
        if (entity.isRefresh()) {
            loadFirstList();
        }
    }

    private void loadFirstList() {
        FormBody body = new FormBody.Builder()
                .add("page", "1")
                .add("pageSize", "20")
                .add("channel", DeviceInfo.getChannel())
                .build();
        Request request = new Request.Builder().url("http://chat.example/chatserver//api/voice/anchor/list").post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("ZimMyGirlPagerService", "http request error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (JsonUtils.isJson(res)) {
                    String data = JSON.parseObject(res).getString("data");
                    if (data != null) {
                        PrefUtils.putString(getApplicationContext(), "firstList", data);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
