package nectarine.data.chitchat.Zimutils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nectarine.data.chitchat.Zimconfig.AppConfig;
import nectarine.data.chitchat.Zimmodel.entity.ZimEventBean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class AppInitializer {
    private static final String[] CALL_TIPS = {
            "正在呼叫对方，请稍候...",
            "对方可能正在忙，请耐心等待",
            "接通后即可开始视频聊天",
            "视频聊天每分钟消耗500金币"
    };
    private static final String[] FOR_MONEY = {"我买单", "你买单", "AA制"};

    /** App set-up on the splash screen: reads back the state kept from earlier runs. */
    public static void init(Activity activity) {
        AppConfig.simulationWeight = PrefUtils.getInt(activity, "SimulationWeight", 0);
    }

    /** Window set-up of a call screen: shown over the lock screen, screen kept on. */
    public static void initActivity(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static String[] getCallTips() {
        return CALL_TIPS;
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getUserId(Context context) {
        return PrefUtils.getString(context, "userid", "");
    }

    /** This user's id, name and photo. */
    public static ZimEventBean getCallInfo(Context context) {
        ZimEventBean bean = new ZimEventBean();
        bean.setSenderid(getUserId(context));
        bean.setSenderName(PrefUtils.getString(context, "userName", ""));
        bean.setSenderPhoto(PrefUtils.getString(context, "photoUrl", ""));
        return bean;
    }

    /** Tells the peer that this side hung up, when notify is set. */
    public static void hangUp(String friendId, ZimEventBean callInfo, boolean notify) {
        if (notify) {
            callInfo.setFriendid(friendId);
            callInfo.setType("回复挂断");
            EventBus.getDefault().post(callInfo);
        }
    }

    /**
     * Posts a chat message from userId to friendId. The last flag marks the message as this user's
     * own; the server's message record has no field for it.
     */
    public static void sendMessage(Context context, String content, String friendId, String userId, boolean own) {
        FormBody body = new FormBody.Builder()
                .add("userid", userId)
                .add("friendid", friendId)
                .add("content", content)
                .build();
        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/message/add")
                .post(body)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("AppInitializer", "http request error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("AppInitializer", "result : " + response.body().string());
            }
        });
    }

    /** The place keyword searched for an appointment of that type. */
    public static String getSearchKeyword(int type) {
        switch (type) {
            case 0:
                return "咖啡厅";
            case 4:
                return "电影院";
            case 6:
                return "商场";
            case 8:
                return "KTV";
            case 9:
                return "健身房";
            default:
                return getDefaultKeyword(type);
        }
    }

    /** The dining keyword. */
    public static String getDefaultKeyword(int type) {
        return "美食";
    }

    /** Who pays, drawn at random. */
    public static String getForMoney() {
        return FOR_MONEY[RandomUtils.randomInt(0, FOR_MONEY.length)];
    }

    /** The message that answers an appointment, a server setting kept in preferences. */
    public static String getMessageText(Context context) {
        return PrefUtils.getString(context, "appoint.message", "你好，我想应约");
    }

    /** Shows a toast on the main thread, from any thread. */
    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
