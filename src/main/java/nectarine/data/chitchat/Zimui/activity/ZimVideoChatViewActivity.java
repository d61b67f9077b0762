/*
 * Runs the one-to-one video call screen for calls the user places and for incoming calls,
 * including calls that arrive by push or from the server. initViews reads the intent and the
 * stored balance, then starts the ringtone and the rotating tips. After that the call moves
 * through the accept, refuse and cancel handlers and the EventBus events from the peer, and it
 * joins an Agora RtcEngine channel once accepted. A Timer thread counts elapsed time and hands
 * each tick to timerHandler on the main thread, which bills 500 coins per started minute, warns on
 * a low balance and ends the call when coins run out or the peer hangs up. Call records,
 * consumption, gifts and chat messages go out as OkHttp form POSTs whose responses are only logged
 * or parsed.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimconfig.AppConfig;
import nectarine.data.chitchat.Zimmodel.entity.ZimEventBean;
import nectarine.data.chitchat.Zimmodel.entity.ZimUserBean;
import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimui.dialog.ChargeSelectDialog;
import nectarine.data.chitchat.Zimui.dialog.GiftDialog;
import nectarine.data.chitchat.Zimui.dialog.chat.ZimChargeChattingDialog;
import nectarine.data.chitchat.Zimui.entity.message.ZimMsgRuleRecord;
import nectarine.data.chitchat.Zimutils.AppInitializer;
import nectarine.data.chitchat.Zimutils.JsonUtils;
import nectarine.data.chitchat.Zimutils.PrefUtils;
import nectarine.data.chitchat.Zimutils.RandomUtils;
import nectarine.data.chitchat.Zimutils.VibrateUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZimVideoChatViewActivity extends AppCompatActivity  {
    private static final String TAG = ZimVideoChatViewActivity.class.getSimpleName();
    /**
     * Requested all together under request code 22 whenever any one of them is missing, and
     * onRequestPermissionsResult reads the three grant results in this same order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Incoming calls that are not from push use this value in place of friendId as the anchor and
     * as the message sender. The accepting side also joins the RTC channel of this name.
     */
    private String channelName="";
    /**
     * Must hold a number: sendCallMessage, onAcceptClicked and checkAnchorOnline parse it as a
     * long and throw NumberFormatException otherwise.
     */
    private String friendId="";
    private String peerPhotoUrl="";
    private String peerName="";
    private boolean muted;
    private Timer callTimer;
    private boolean fromPush=false;//表示邀请方是否是推送过来的
    private boolean fromServer=false;//表示邀请方是否是服务端过来的
    /**
     * Also set to true when a pushed call is accepted. From then on the 15-tick cancel button
     * appears, the 25-tick timeout records a cancelled call, and the end button calls
     * AppInitializer.hangUp.
     */
    boolean isSelfCall=false;//表示是否是主动发起邀请
    /**
     * Set when the remote user leaves the RTC channel, when a "挂断" event arrives or when the user
     * presses end. Once the timer runs, the next tick sends the duration message and closes the
     * screen.
     */
    boolean peerHangUp=false;
    /**
     * Snapshot of the stored coins taken in initViews. timerHandler and onAcceptClicked compare
     * against it, and only onResume replaces it with the server value after a recharge.
     */
    private int coinBalance;
    private int vipLevel;
    boolean isBeg=false;//表示是否来自黄金乞讨者
    private SoundPool soundPool;
    private int soundId;
    /**
     * Seconds of ringing counted by tipsRunnable. At 15 the cancel button appears for outgoing
     * calls, and at 25 the call ends as unanswered.
     */
    private int ringTicks=0;
    /**
     * Created in a field initializer while the activity is built on the main thread, so every
     * runnable posted here runs on the main looper and may touch views.
     */
    private Handler uiHandler=new Handler();
    /**
     * Shared by all per-minute tmp consumption records of one call. It is built once in initViews
     * from friendId, the own userid and a random number.
     */
    private String recordId;
    /**
     * Shows one of four tips per second in rotation: tick 6 shows index 2. It reposts itself
     * before checking the limits, so the removeCallbacks in endCall drops the freshly queued run
     * when the 25-tick limit ends the call.
     */
    private Runnable tipsRunnable=new Runnable() {
        @Override
        public void run() {
            // The index runs 0 to 3, so AppInitializer.getCallTips must return at least four
            // entries.
            int index=ringTicks%4;
            tips.setText(AppInitializer.getCallTips()[index]);
            uiHandler.postDelayed(this,1000);
            ringTicks++;
            if(ringTicks>=15){
                if(isSelfCall){
                    btn_cancel.setVisibility(View.VISIBLE);
                    txt_cancel.setVisibility(View.VISIBLE);
                }
            }
            //25秒后取消通话
            if(ringTicks>=25){
                // Setting callEnded makes endCall post the hang-up reply event even for calls that
                // did not come from push.
                callEnded=true;
                if(isSelfCall){
                    recordCall(true);
                }
                //发送消息
                sendChatMessage("#未接听s#");
                endCall();

            }
        }
    };
    /**
     * Base for the call clock. elapsedRealtime is monotonic, so changes to the wall clock do not
     * shift the displayed duration or the billing minutes.
     */
    private long startElapsed;
    private FrameLayout localVideoContainer;
    private RelativeLayout remoteVideoContainer;
    private SurfaceView localView;
    private SurfaceView remoteView;
    private ImageView muteButton;
    @BindView(R.id.tips)
    TextView tips;
    @BindView(R.id.acceptController)
    LinearLayout acceptController;
    @BindView(R.id.control_panel)
    RelativeLayout controlPanel;
    @BindView(R.id.btn_cancel)
    ImageView btn_cancel;
    @BindView(R.id.gift)
    ImageView mGift;
    @BindView(R.id.loading)
    AVLoadingIndicatorView loading;
    @BindView(R.id.loadingTips)
    TextView loadingTips;
    @BindView(R.id.photo)
    ImageView mPeerPhoto;
    @BindView(R.id.photo_small)
    ImageView mPhotoSmall;
    @BindView(R.id.name)
    TextView mName;
    /**
     * Zero-padded parts of the elapsed time. The Timer thread writes them in startTimer, and
     * timerHandler and recordCall parse them back to integers. They hold "00" until the first
     * tick.
     */
    private String hours = "00";
    private String minutes = "00";
    private String seconds= "00";
    /**
     * Minutes that passed the balance check on the last tick. onResume subtracts
     * chargedMinutes*500 from the server balance to decide whether the low-balance tip can be
     * hidden.
     */
    private int chargedMinutes;
    /**
     * Highest minute already deducted from the stored coins. Ticks arrive every second, but each
     * minute is deducted only once.
     */
    private int lastChargedMinutes = 0;
    /**
     * Started minutes, counting the minute in progress: at 00:00:00 the value is 1, and at
     * 01:02:59 it is 63.
     */
    int durationMinutes = 0;
    /**
     * Handles each one-second tick from startTimer on the main thread and shows the text in
     * msg.obj. It stops the call at once when the snapshot balance is under 500. Otherwise it
     * stops when started minutes cost more than the balance, deducts 500 stored coins per new
     * minute, sends a tmp record at each whole minute and ends after a peer hang-up. Every stop
     * path cancels the timer and calls endCall one second later.
     */
    final Handler timerHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            // callTime is bound by ButterKnife in onCreate, and a tick that finds it unbound is
            // dropped.
            if (callTime == null) {
                return;
            }
            int hoursTmp = Integer.parseInt(hours);
            int minutesTmp = Integer.parseInt(minutes);
            int secondsTmp = Integer.parseInt(seconds);
            // Hours are converted to minutes, and the +1 counts the minute in progress.
            durationMinutes = hoursTmp * 60 + minutesTmp + 1;
            // Checked on every tick against the snapshot. With under 500 coins, the very first
            // tick at 00:00:00 shows the charge dialog, tells the peer and ends the call one
            // second later.
            if (coinBalance < 500) {
                callTimer.cancel();
                showChargeDialog();
                releaseViews();
                uiHandler.removeCallbacks(tipsRunnable);
                if (fromPush) {
                    uiHandler.removeCallbacks(countdownRunnable);
                }
                // Tells the rest of the app through EventBus that this side hung up on friendId,
                // because endCall posts this event only when callEnded or fromPush is set.
                ZimEventBean eventBean = new ZimEventBean();
                eventBean.setSenderid(PrefUtils.getString(getApplicationContext(), "userid", ""));
                eventBean.setFriendid(friendId);
                eventBean.setType("回复挂断");
                EventBus.getDefault().post(eventBean);
                Toast.makeText(ZimVideoChatViewActivity.this, "您的余额不足", Toast.LENGTH_SHORT).show();
                // The delay lets the toast and the posted event go out before endCall releases the
                // views and finishes.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endCall();
                    }
                }, 1000);
            } else {
                chargedMinutes = durationMinutes;
                // Raises the tip once the balance covers less than two more minutes. For example,
                // a balance of 2000 at minute 3 leaves 500, which is below 1000, so the tip
                // appears.
                if (coinBalance - durationMinutes * 500 < 1000) {
                    showNoMoneyTip();
                }
                // Ends the call when the started minutes cost more than the balance. A balance of
                // 2000 stops at minute 5, since 2500 > 2000.
                if (durationMinutes * 500 > coinBalance) {
                    //余额不足 通话中止
                    callTimer.cancel();
                    // Under an hour the duration marker omits hours, as in "05:07". From one hour
                    // on it includes them, as in "01:05:07".
                    if (Integer.parseInt(hours) == 0) {
                        sendCallMessage("#通话时长s#" +
                                minutes + ":" + seconds);
                    } else {
                        sendCallMessage("#通话时长s#" +
                                hours + ":" + minutes + ":" + seconds);
                    }
                    releaseViews();
                    uiHandler.removeCallbacks(tipsRunnable);
                    if (fromPush) {
                        uiHandler.removeCallbacks(countdownRunnable);
                    }
                    ZimEventBean eventBean = new ZimEventBean();
                    eventBean.setSenderid(PrefUtils.getString(getApplicationContext(), "userid", ""));
                    eventBean.setFriendid(friendId);
                    eventBean.setType("回复挂断");
                    EventBus.getDefault().post(eventBean);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            endCall();
                        }
                    }, 1000);
                } else {
                    // durationMinutes changes only when the minute changes, so this block runs
                    // once per minute, starting with minute 1 on the first tick. The stored coin
                    // count is floored at 0.
                    if (durationMinutes > lastChargedMinutes) {
                        int coinTmp = PrefUtils.getInt(ZimVideoChatViewActivity.this.getApplicationContext(), "coin", 0) - 500;
                        coinTmp = coinTmp < 0 ? 0 : coinTmp;
                        PrefUtils.putInt(getApplicationContext(), "coin", coinTmp);
                        lastChargedMinutes = durationMinutes;
                    }
                    if(!peerHangUp){
                        callTime.setText((String) msg.obj);
                        // Seconds cycle 0 to 59, so this holds once per minute on the "00" tick,
                        // including the first tick of the call.
                        if (secondsTmp % 60 == 0) {
                            recordTmpConsume(false, 500, "视频");
                        }
                    }else{
                        // Peer or user hung up: the timer stops before the final duration message
                        // goes out, so no later tick repeats it.
                        callTimer.cancel();
                        if (Integer.parseInt(hours) == 0) {
                            sendCallMessage("#通话时长s#" +
                                    minutes + ":" + seconds);
                        } else {
                            sendCallMessage("#通话时长s#" +
                                    hours + ":" + minutes + ":" + seconds);
                        }
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                endCall();
                            }
                        }, 1000);
                    }
                }
            }
        }
    };
    @BindView(R.id.call_time_calc)
    TextView callTime;
    @BindView(R.id.txt_cancel)
    TextView txt_cancel;
    @BindView(R.id.videoCover)
    FrameLayout videoCover;

    private void initCallTips(){
    }

    /**
     * Posts the spent coins and the consumption type for the stored user. The response is only
     * logged and checked as JSON, and failures are only logged.
     */
    private void recordConsume(int coin, final String consumeType) {
        //记录消费
        final String userid = PrefUtils.getString(this.getApplicationContext(), "userid", "");
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder bb = new FormBody.Builder();

        bb.add("userid", userid);
        bb.add("consumeAmount", "" + coin);
        bb.add("consumeType", consumeType);
        FormBody body = bb.build();
        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/user/consume/record/insert")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(TAG, "http request error");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "result : " + res);
                if (null != res && res.length() > 0) {
                    if (JsonUtils.isJson(res)) {
                        JSONObject jsonObject = JSON.parseObject(res);
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether anchorId is online. With code 0 and an online state, the event is
     * posted on EventBus if rtmState is "Y" and is sent through pushMessage otherwise. An offline
     * anchor closes the screen after two seconds. A failed request or a non-zero code leaves the
     * screen unchanged.
     */
    private void checkAnchorOnline(final long anchorId, final ZimEventBean bean) {
        //检查对方是否在线
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder bb = new FormBody.Builder();
        bb.add("userid", anchorId+"");
        FormBody body = bb.build();
        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/anchor/online/state")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(TAG, "http request error");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                if (null != res && res.length() > 0) {
                    if (JsonUtils.isJson(res)) {
                        JSONObject jsonObject = JSON.parseObject(res);
                        final int code = jsonObject.getInteger("code");
                        final String rtmState = jsonObject.getString("rtmState");
                        final String onlineState = jsonObject.getString("onlineState");
                        if (code == 0) {
                            //Run on ui thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != onlineState &&
                                            (onlineState.equals("在线") || onlineState.equals("上线"))) {

                                        if (null != rtmState && rtmState.equals("Y")) {

                                            EventBus.getDefault().post(bean);

                                        } else {
                                            //推送
                                            Log.d(TAG, "对方rtm下线");
                                            pushMessage(anchorId+"", bean);
                                        }
                                    } else {
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 2000);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Joins with a null token and uses the stored userid as the local uid. The stored userid must
     * parse as an int, and rtcEngine must already exist from initRtc.
     */
    private void joinChannel(String channelName) {
        String accessToken = null;
        if (TextUtils.isEmpty(accessToken) || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }
        String userId=PrefUtils.getString(getApplicationContext(),"userid","");
        rtcEngine.joinChannel(accessToken, channelName, "Extra Optional ZimData", Integer.parseInt(userId));
    }

    /**
     * Sends a push request with the sender's name, id and photo and the event type, and uses the
     * stored "address" preference as the content. The response is only logged.
     */
    private void pushMessage(String anchorId, ZimEventBean bean) {
        //推送
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder bb = new FormBody.Builder();
        bb.add("anchorId", anchorId);
        bb.add("senderName", bean.getSenderName());
        bb.add("senderid", bean.getSenderid());
        bb.add("senderPhoto", bean.getSenderPhoto());

        bb.add("content", PrefUtils.getString(getApplicationContext(), "address", ""));
        bb.add("type", bean.getType());
        FormBody body = bb.build();

        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/msg/push")
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(TAG, "http request error");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "res : " + res);
            }
        });
    }

    /**
     * Writes the call record. Minutes are hours*60 + minutes + 1, so 01:05:40 gives 66 minutes and
     * coin 33000. A cancelled call sends continueTime 0, callType 2 and coin 0. An incoming call
     * not from push uses channelName as the anchor with callType 3; any other call uses friendId
     * with callType 1.
     */
    private void recordCall(boolean cancel) {
        String userid = PrefUtils.getString(this.getApplicationContext(), "userid", "");
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder bb = new FormBody.Builder();
        int callMinutes = 0;
        //小时
        if (!hours.equals("00")) {
            callMinutes = Integer.parseInt(hours) * 60;
        }
        //分
        if (!minutes.equals("00")) {
            callMinutes += Integer.parseInt(minutes);
        }
        callMinutes = (callMinutes + 1);
        int callType=1;
        //对方发起的呼叫
        if (!isSelfCall&&!fromPush) {
            bb.add("anchorUserid", channelName);
            callType=3;
        } else {
            bb.add("anchorUserid", friendId);
        }
        bb.add("userid", userid);
        bb.add("callTime", AppInitializer.getCurrentTime());
        bb.add("type", "视频");
        if (cancel) {
            bb.add("continueTime", "0");
            bb.add("callType", "2");//取消
        } else {
            bb.add("continueTime", callMinutes + "");
            bb.add("callType", callType+"");
        }
        bb.add("coin", cancel ? "0" : 500 * callMinutes + "");
        FormBody body = bb.build();
        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/anchor/call/record/insert")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(TAG, "http request error");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                if (null != res && res.length() > 0) {
                    if (JsonUtils.isJson(res)) {
                        JSONObject jsonObject = JSON.parseObject(res);
                    }
                }
            }
        });
    }

    /**
     * Sends one minute's tmp record under recordId with continueTime 1 and coin 500. The anchor
     * and callType are chosen the same way as in recordCall, and the response is read and dropped.
     */
    private void recordTmpConsume(boolean cancel,int coin, String consumeType) {
        String userid = PrefUtils.getString(this.getApplicationContext(), "userid", "");
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder bb = new FormBody.Builder();
        int callType=1;
        //对方发起的呼叫
        if (!isSelfCall&&!fromPush) {
            bb.add("anchorUserid", channelName);
            callType=3;
        } else {
            bb.add("anchorUserid", friendId);
        }
        bb.add("id", recordId);
        bb.add("consumeAmount", "" + coin);
        bb.add("consumeType", consumeType);
        bb.add("continueTime", "1");
        bb.add("callType", callType+"");
        bb.add("coin", 500 + "");
        bb.add("userid", userid);
        bb.add("callTime", AppInitializer.getCurrentTime());
        bb.add("type", "视频");

        FormBody body = bb.build();
        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/anchor/call/record/tmp/insert")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(TAG, "http request error");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
            }
        });
    }

    /**
     * Returns true when the permission is already granted. Otherwise it requests all three
     * PERMISSIONS at once under requestCode and returns false, so the caller stops and setup
     * continues in onRequestPermissionsResult.
     */
    private boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Adds a chat message from the own user to friendId, carrying a gift name or the unanswered
     * marker.
     */
    private void sendChatMessage(String content){
        String userId = PrefUtils.getString(getApplicationContext(), "userid", "");
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder bb = new FormBody.Builder();
        bb.add("userid", userId);
        bb.add("friendid", friendId);
        bb.add("content", content);
        FormBody body = bb.build();
        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/message/add")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(TAG, "http request error");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "result : " + res);
            }
        });
    }

    /**
     * Adds a call-status message such as a duration, refusal or cancel marker. For friend ids from
     * 3 to 999999, the content is first wrapped as JSON of a ZimMsgRuleRecord built with "call" as
     * its second argument.
     */
    private void sendCallMessage(String content){
        String userId = PrefUtils.getString(getApplicationContext(), "userid", "");
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder bb = new FormBody.Builder();
        if(Long.valueOf(friendId)<1000000&&Long.valueOf(friendId)>2){
            content= JSON.toJSONString(new ZimMsgRuleRecord(content,"call"));
        }
        // For an incoming call not from push, sender and receiver swap, so the message is stored
        // as sent from channelName to the own user.
        if (!isSelfCall&&!fromPush) {
            Log.d(TAG, "channelName : " + channelName);
            bb.add("userid", channelName);
            bb.add("friendid", userId);
        } else {
            bb.add("userid", userId);
            bb.add("friendid", friendId);
        }
        bb.add("content", content);
        FormBody body = bb.build();
        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/message/add")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(TAG, "http request error");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "result : " + res);
            }
        });
    }
    /**
     * Posts the toast through the UI thread, so callers on any thread can use it.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Records a gift of coin coins to the anchor with callid 0, choosing the anchor as in
     * recordCall. The response is only parsed.
     */
    private void sendGift(int coin) {
        String userId = PrefUtils.getString(this.getApplicationContext(), "userid", "");
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder bb = new FormBody.Builder();
        //对方发起的呼叫
        if (!isSelfCall&&!fromPush) {
            bb.add("anchorUserid", channelName);
        } else {
            bb.add("anchorUserid", friendId);
        }
        bb.add("userid", userId);
        bb.add("giftType", "视频聊天赠送");
        bb.add("coin", coin + "");
        bb.add("callid", "0");
        FormBody body = bb.build();
        Request request = new Request.Builder()
                .url("http://api.example/chatserver//api/anchor/gift/insert")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(TAG, "http request error");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                if (null != res && res.length() > 0) {
                    if (JsonUtils.isJson(res)) {
                        JSONObject jsonObject = JSON.parseObject(res);
                    }
                }
            }
        });
    }
    /**
     * Recharge dialog opened from the low-balance tip. onResume calls onRecharged on it when the
     * server shows enough coins.
     */
    ZimChargeChattingDialog chargeDialog;
    /**
     * Adds one renderer the first time a uid's video decodes. A child already tagged with that uid
     * means the view exists, so repeated callbacks add nothing. It also stores friendId in
     * preferences under the session key.
     */
    private void setupRemoteView(int uid) {
        // Only one remote video view is available for this
        // tutorial. Here we check if there exists a surface
        // view tagged as this uid.
        int count = remoteVideoContainer.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = remoteVideoContainer.getChildAt(i);
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }

        if (view != null) {
            return;
        }

        /*
          Creates the video renderer view.
          CreateRendererView returns the SurfaceView type. The operation and layout of the view
          are managed by the app, and the Agora SDK renders the view provided by the app.
          The video display view must be created using this method instead of directly
          calling SurfaceView.
         */
        remoteView = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.addView(remoteView);

        // Initializes the video view of a remote user.
        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));

        // Optional: set the tag to the view, in order to find it according to uid during the
        // running.
        remoteView.setTag(uid);

        PrefUtils.putString(ZimChatApplication.getAppContext(),"session_key_friendid",""+friendId);

    }

    /**
     * Starts a fixed-rate Timer that fires at once and then every second on its own thread. Each
     * run recomputes the time from elapsed realtime instead of counting runs, so late runs do not
     * drift. For example, 3725 seconds gives 01:02:05.
     */
    private void startTimer() {
        startElapsed = SystemClock.elapsedRealtime();
        //启动计时器
        callTimer = new Timer("开机计时器");
        callTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int elapsed=(int)((SystemClock.elapsedRealtime() - startElapsed) / 1000);
                hours = new DecimalFormat("00").format(elapsed / 3600);
                minutes = new DecimalFormat("00").format(elapsed % 3600 / 60);
                seconds = new DecimalFormat("00").format(elapsed % 60);
                String timeText = hours + ":" + minutes + ":" + seconds;
                // The tick goes through timerHandler so that billing, view updates and the network
                // calls it triggers start on the main thread.
                Message msg = new Message();
                msg.obj=timeText;
                timerHandler.sendMessage(msg);
            }
        }, 0, 1000);

    }

    /**
     * Drops both video views and leaves the channel. The engine itself stays alive until onDestroy
     * destroys it.
     */
    private void releaseViews(){
        removeLocalView();
        removeRemoteView();
        leaveChannel();
    }
    /**
     * Tears down and closes the screen. The hang-up reply event is posted here only when callEnded
     * or fromPush is set, so the timer paths post their own before calling this.
     */
    private void endCall() {
        releaseViews();
        uiHandler.removeCallbacks(tipsRunnable);
        if(callEnded||fromPush){
            //发送挂断的消息
            ZimEventBean eventBean = new ZimEventBean();
            eventBean.setSenderid(PrefUtils.getString(getApplicationContext(), "userid", ""));
            eventBean.setFriendid(friendId);
            eventBean.setType("回复挂断");
            EventBus.getDefault().post(eventBean);
        }
        finish();
    }

    /**
     * Runs only for isBeg. Once all three permissions are present, it hides the call controls and
     * the cover, shows the gift button, joins channelName and the loading indicator, and lets
     * dialogHandler show the charge dialog 2 or 3 seconds later. A missing permission returns
     * early, and onRequestPermissionsResult calls this again.
     */
    private void startCallFlow(){
        if(isBeg){
            //先检查权限 再加入频道
            if (!checkPermission(PERMISSIONS[0], 22)) {
                return;
            }
            if (!checkPermission(PERMISSIONS[1], 22)) {
                return;
            }
            if (!checkPermission(PERMISSIONS[2], 22)) {
                return;
            }
            acceptController.setVisibility(View.INVISIBLE);
            controlPanel.setVisibility(View.INVISIBLE);
            videoCover.setVisibility(View.INVISIBLE);
            mGift.setVisibility(View.VISIBLE);
            uiHandler.removeCallbacks(tipsRunnable);
            joinChannel(channelName);
            //开始匹配
            loading.setVisibility(View.VISIBLE);
            showLoading();
            // nextInt(2) gives 0 or 1, so the delay is 2000 or 3000 ms.
            int randomNum=new Random().nextInt(2)+2;
            dialogHandler.sendEmptyMessageDelayed(0,randomNum*1000);
        }
    }
    /**
     * A pool of one stream for the looping ringtone. The builder is used from Lollipop on, and the
     * older constructor before that.
     */
    private void initSoundPool(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述音频流的常量
             * 第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
             */
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
    }
    /**
     * Reads the call setup from the intent and the stored coins, VIP level and userid. Outgoing
     * calls load the call sound and show tips; incoming calls load the receiver sound, show accept
     * controls and vibrate. The peer photo is loaded blurred as the background and round as the
     * thumbnail. Must run after ButterKnife.bind, since it uses bound views.
     */
    private void initViews() {
        initSoundPool();
        Intent intent =getIntent();
        coinBalance = PrefUtils.getInt(getApplicationContext(), "coin", 0);
        vipLevel= PrefUtils.getInt(getApplicationContext(), "vip", 0);
        channelName = intent.getStringExtra("channelName");
        friendId = intent.getStringExtra("friendid");
        peerPhotoUrl = intent.getStringExtra("peerPhoto");
        peerName = intent.getStringExtra("name");
        intent.getStringExtra("state");
        isSelfCall = intent.getBooleanExtra("isSelfCall", false);
        isBeg= intent.getBooleanExtra("isBeg", false);
        fromPush=intent.getBooleanExtra("isFromPush",false);
        fromServer=intent.getBooleanExtra("isFromServer",false);
        Log.d(TAG, "isSelfCall : " + isSelfCall);

        // For isBeg no sound is loaded and no load listener is set, so nothing rings.
        if(!isBeg){
            if (isSelfCall) {
                tips.setVisibility(View.VISIBLE);
                acceptController.setVisibility(View.INVISIBLE);
                soundId= soundPool.load(ZimVideoChatViewActivity.this.getApplicationContext(),R.raw.call,1);
            }else{
                soundId= soundPool.load(ZimVideoChatViewActivity.this.getApplicationContext(),R.raw.receiver,1);
                acceptController.setVisibility(View.VISIBLE);
                VibrateUtils.vibrate(this,new long[]{1000, 1400},0);
            }
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Status 0 means the load succeeded. Playback then loops until autoPause and
                    // release stop it.
                    if(status==0){
                        //参数：1 装载返回的ID  2、左耳道音量【0~1】。  3.右耳道音量【0~1】。 4.优先级，0为最低 。 5.音频重复次数，0为不重复，-1为循环。6.播放速度【1为标准速度、0.5~2】
                        soundPool.play(soundId, 1, 1, 1, -1, 1);
                    }
                }
            });
        }
        Log.d(TAG, "channel name is : " + channelName);
        localVideoContainer = findViewById(R.id.local_video_view_container);
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);
        muteButton = findViewById(R.id.btn_mute);
        Glide.with(this).load(peerPhotoUrl).dontAnimate()
                .error(R.drawable.img_060)
                .bitmapTransform(new BlurTransformation(this, 14, 4)).into(mPeerPhoto);
        mName.setText(peerName);
        Glide.with(this).load(peerPhotoUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(mPhotoSmall){
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                mPhotoSmall.setImageDrawable(circularBitmapDrawable);
            }
        });
        initCallTips();
        //开始寻找
        uiHandler.post(tipsRunnable);

        mGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GiftDialog(ZimVideoChatViewActivity.this, new GiftDialog.GiftSelectListener() {
                    @Override
                    public void onGiftSelected(String giftName, int price) {
                        // An empty gift name means nothing was chosen, and then no coins or
                        // records change.
                        if (!TextUtils.isEmpty(giftName)) {
                            //余额 减少
                            int point = PrefUtils.getInt(getApplicationContext(), "coin", 0);
                            point = point - price;
                            PrefUtils.putInt(getApplicationContext(), "coin", point);
                            recordConsume(price, "礼物");
                            sendGift(price);
                            sendChatMessage(giftName);
                            ZimEventBean eventBean = new ZimEventBean();
                            String senderId = PrefUtils.getString(getApplicationContext(), "userid", "");
                            String senderName = PrefUtils.getString(getApplicationContext(), "userName", "");
                            String senderPhoto = PrefUtils.getString(getApplicationContext(), "photoUrl", "");
                            eventBean.setSenderid(senderId);
                            eventBean.setSenderName(senderName);
                            eventBean.setSenderPhoto(senderPhoto);
                            eventBean.setType("礼物");
                            eventBean.setContent(giftName);
                            eventBean.setFriendid(friendId);
                            EventBus.getDefault().post(eventBean);
                            Toast toast = Toast.makeText(ZimVideoChatViewActivity.this, "赠送成功", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }).show();
            }
        });
        // Plain concatenation: friendId "123", userid "456" and random 789 give "123456789".
        recordId=friendId+ PrefUtils.getString(getApplicationContext(),"userid","")
                +RandomUtils.randomInt(100,999);
    }

    private RtcEngine rtcEngine;
    /**
     * Binds rtcEventHandler to the engine. A creation failure is logged and rethrown as a
     * RuntimeException, which no caller catches.
     */
    private void createRtcEngine(){
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), rtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * The null check covers teardown before initRtc ran, for example when permissions were denied.
     */
    private void leaveChannel() {
        if (rtcEngine!= null) {
            rtcEngine.leaveChannel();
        }
    }
    /**
     * Only the view is removed here; onUserOffline sets peerHangUp afterwards.
     */
    private void onPeerOffline() {
        // Stop render remote video.
        removeRemoteView();
    }
    /**
     * Refuses an incoming call. Unless the call came from push or the server, it posts "回复拒绝" to
     * channelName and sends the refusal marker. For pushed calls the shared simulationWeight drops
     * by 6 and is persisted. Tips, ringtone and vibration stop before the screen closes.
     */
    private void refuseCall() {
        if(!fromPush&&!fromServer) {
            ZimEventBean eventBean = new ZimEventBean();
            eventBean.setSenderid(PrefUtils.getString(getApplicationContext(), "userid", ""));
            eventBean.setFriendid(channelName);
            eventBean.setType("回复拒绝");
            EventBus.getDefault().post(eventBean);
            sendCallMessage("#拒绝s#");
        }
        if(fromPush){
            AppConfig.simulationWeight=AppConfig.simulationWeight-6;
            PrefUtils.putInt(ZimChatApplication.getAppContext(), "SimulationWeight",AppConfig.simulationWeight);
        }
        uiHandler.removeCallbacks(tipsRunnable);
        soundPool.autoPause();
        soundPool.release();
        VibrateUtils.cancel(ZimVideoChatViewActivity.this);
        finish();
    }
    /**
     * The field is cleared after removal, so a second call does nothing.
     */
    private void removeLocalView() {
        if (localView != null) {
            localVideoContainer.removeView(localView);
        }
        localView = null;
    }

    private void removeRemoteView() {
        if (remoteView != null) {
            remoteVideoContainer.removeView(remoteView);
        }
        remoteView = null;
    }
    /**
     * Agora delivers these callbacks off the main thread, so each one hops to the UI thread before
     * touching views or call state.
     */
    private IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteView(uid);
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Do nothing at the moment
                }
            });
        }
        // A remote user leaving drops its view and marks the peer as hung up. The next timer tick
        // then sends the duration and ends the call.
        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPeerOffline();
                    peerHangUp=true;
                }
            });
        }
    };
    /**
     * Used only by the isBeg flow: its one message arrives 2 or 3 seconds after joining and shows
     * the charge dialog.
     */
    private Handler dialogHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //假设匹配到 主播 随机数值 2~3s之间
            showChargeDialog();

        }
    };
    /**
     * setZOrderMediaOverlay keeps the local preview drawn above the remote surface that shares the
     * window.
     */
    private void setupLocalView() {
        localView = RtcEngine.CreateRendererView(getBaseContext());
        localView.setZOrderMediaOverlay(true);
        localVideoContainer.addView(localView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }


    /**
     * The engine must exist before configureVideo and setupLocalView use it. This runs from
     * onCreate when all permissions are present, or from the permission result.
     */
    private void initRtc() {
        createRtcEngine();
        configureVideo();
        setupLocalView();
    }
    /**
     * Enables video, encodes 640x360 at 15 fps locked to portrait, and plays audio through the
     * speakerphone.
     */
    private void configureVideo() {
        rtcEngine.enableVideo();
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
        rtcEngine.setEnableSpeakerphone(true);
    }

    /**
     * Shows a charge prompt that an outside tap cannot dismiss. Both buttons close this screen,
     * and ok first opens ZimCoinActivity.
     */
    private void showChargeDialog() {
        View dialogView=getLayoutInflater().inflate(R.layout.dialog_charge_select_tip,null);
        final ChargeSelectDialog selectDialog=new ChargeSelectDialog(this,dialogView, R.style.DialogTheme);
        selectDialog.setCanceledOnTouchOutside(false);
        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到充值中心
                Intent intent=new Intent(ZimVideoChatViewActivity.this,ZimCoinActivity.class);
                startActivity(intent);
                selectDialog.dismiss();
                finish();
            }
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog.dismiss();
                finish();
            }
        });
        selectDialog.show();
    }



    /**
     * Stays true while the low-balance tip is up, so that onResume re-checks the balance with the
     * server.
     */
    private boolean noMoneyTipShown=false;
    /**
     * Cleared once a recharge is detected, and never set back, so the tip does not return for this
     * screen.
     */
    private boolean noMoneyTipEnabled=true;
    @BindView(R.id.noMoneyTip)
    ImageView noMoneyTip;
    ZimUserBean userInfo=null;
    /**
     * Shows the tip only when it is not already visible and is still enabled. Each click creates a
     * new ZimChargeChattingDialog and keeps it in chargeDialog for onResume.
     */
    private void showNoMoneyTip(){
        if(noMoneyTip.getVisibility()!=View.VISIBLE){
            if(noMoneyTipEnabled){
                noMoneyTipShown=true;
                noMoneyTip.setVisibility(View.VISIBLE);
                noMoneyTip.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        chargeDialog = new ZimChargeChattingDialog(ZimVideoChatViewActivity.this);
                        if(!chargeDialog.isShowing()){
                            chargeDialog.show();
                        }
                    }
                });
            }
        }
    }
    /**
     * Consuming BACK here keeps the back key from closing the call screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_BACK:
                return true;


        }

        return super.dispatchKeyEvent(event);
    }
    /**
     * Receives peer call events on the main thread. "拒绝" records a cancelled call and closes; "接收"
     * starts the answered call; "挂断" sets peerHangUp for the timer; "取消" sends a cancel marker and
     * closes; "忙碌" closes with a toast. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventReceiver(ZimEventBean bean) {
        if("拒绝".equals(bean.getType())){
            Log.d(TAG,"对方已拒绝");
            sendCallMessage("#拒绝s#");
            uiHandler.removeCallbacks(tipsRunnable);
            if(fromPush){
                uiHandler.removeCallbacks(countdownRunnable);
            }
            recordCall(true);
            Toast.makeText(this, "对方已拒绝", Toast.LENGTH_LONG).show();
            finish();
        } else if("接收".equals(bean.getType())){
            Log.d("视频接受","对方已接收");
            if(fromPush){
                hideLoading();
                loading.setVisibility(View.INVISIBLE);
                loadingTips.setVisibility(View.INVISIBLE);
                uiHandler.removeCallbacks(countdownRunnable);
            }
            videoCover.setVisibility(View.INVISIBLE);
            mGift.setVisibility(View.VISIBLE);
            controlPanel.setVisibility(View.VISIBLE);
            soundPool.autoPause();
            soundPool.release();
            startTimer();
            uiHandler.removeCallbacks(tipsRunnable);
            // The calling side joins the channel named after its own userid, while the answering
            // side joins channelName. The two meet only when channelName equals the caller's
            // userid.
            joinChannel(PrefUtils.getString(getApplicationContext(),"userid",""));
        } else if("挂断".equals(bean.getType())){
            Log.d(TAG, "开始挂断");
            peerHangUp=true;
        }else if("取消".equals(bean.getType())){
            Log.d(TAG, "对方取消");
            sendCallMessage("#取消y#");
            releaseViews();
            uiHandler.removeCallbacks(tipsRunnable);
            finish();
        } else if("忙碌".equals(bean.getType())){
            Log.d(TAG, "对方忙碌");
            uiHandler.removeCallbacks(tipsRunnable);
            Toast.makeText(this, "对方忙碌", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    @Override
    public void finish() {
        super.finish();
    }

    void showLoading() {
        loading.show();
    }

    void hideLoading() {
        loading.hide();
    }

    /**
     * Accept button. For push calls the weight rises by 20, and under 500 coins the ringing stops
     * and the charge dialog shows. Otherwise the countdown loading appears and an online check
     * forwards a "模拟视频" event. For other calls, VIP level 0 opens ZimVIPActivity and keeps
     * ringing, and under 500 coins the call is refused. Otherwise it replies "回复接收", joins and
     * starts the timer.
     */
    public void onAcceptClicked(View view) {
        if(fromPush){
            AppConfig.simulationWeight=AppConfig.simulationWeight+20;
            PrefUtils.putInt(ZimChatApplication.getAppContext(), "SimulationWeight",AppConfig.simulationWeight);
            if(coinBalance<500){
                soundPool.autoPause();
                soundPool.release();
                VibrateUtils.cancel(ZimVideoChatViewActivity.this);
                uiHandler.removeCallbacks(tipsRunnable);
                showChargeDialog();
                AppConfig.isVideoCalling=false;
                return;
            }
            acceptController.setVisibility(View.INVISIBLE);
            controlPanel.setVisibility(View.INVISIBLE);
            videoCover.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);
            loadingTips.setVisibility(View.GONE);
            showLoading();
            uiHandler.post(countdownRunnable);
            soundPool.autoPause();
            soundPool.release();
            VibrateUtils.cancel(ZimVideoChatViewActivity.this);
            // tipsRunnable is not removed on this path. With isSelfCall now set, the cancel button
            // shows at tick 15, and tick 25 records a cancelled call unless a "接收" event arrives
            // first.
            isSelfCall=true;
            String userid = PrefUtils.getString(getApplicationContext(), "userid", "");
            String senderName = PrefUtils.getString(getApplicationContext(), "userName", "");
            String senderPhoto = PrefUtils.getString(getApplicationContext(), "photoUrl", "");
            final ZimEventBean eventBean = new ZimEventBean();
            eventBean.setSenderid(userid);
            eventBean.setSenderName(senderName);
            eventBean.setSenderPhoto(senderPhoto);
            eventBean.setType("模拟视频");
            eventBean.setContent("");
            eventBean.setFriendid(friendId);
            // friendId must be numeric here, or Long.parseLong throws.
            checkAnchorOnline(Long.parseLong(friendId),eventBean);
        }else{
            if(vipLevel==0){
                startActivity(new Intent(this, ZimVIPActivity.class));
                return;
            }
            if(coinBalance<500){
                if(!fromServer){
                    ZimEventBean eventBean = new ZimEventBean();
                    eventBean.setSenderid(PrefUtils.getString(getApplicationContext(), "userid", ""));
                    eventBean.setFriendid(channelName);
                    eventBean.setType("回复拒绝");
                    EventBus.getDefault().post(eventBean);
                    sendCallMessage("#拒绝s#");
                }
                soundPool.autoPause();
                soundPool.release();
                VibrateUtils.cancel(ZimVideoChatViewActivity.this);
                uiHandler.removeCallbacks(tipsRunnable);
                showChargeDialog();
                return;
            }
            ZimEventBean eventBean = new ZimEventBean();
            eventBean.setSenderid(PrefUtils.getString(getApplicationContext(), "userid", ""));
            eventBean.setFriendid(channelName);
            eventBean.setType("回复接收");
            EventBus.getDefault().post(eventBean);
            soundPool.autoPause();
            soundPool.release();
            VibrateUtils.cancel(ZimVideoChatViewActivity.this);
            Log.d(TAG, "channelName" + channelName);
            joinChannel(channelName);
            startTimer();
            uiHandler.removeCallbacks(tipsRunnable);
            videoCover.setVisibility(View.INVISIBLE);
            mGift.setVisibility(View.VISIBLE);
            controlPanel.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Marks that this side ended the call, which makes endCall post the hang-up reply event.
     */
    private boolean callEnded=false;
    /**
     * Cancels a ringing outgoing call. It drops views and the channel, sends the cancel marker and
     * posts "回复取消" for friendId, then closes after one second.
     */
    public void onCallCancelClicked(View view) {
        releaseViews();
        uiHandler.removeCallbacks(tipsRunnable);
        sendCallMessage("#取消s#");
        ZimEventBean eventBean = new ZimEventBean();
        eventBean.setSenderid(PrefUtils.getString(getApplicationContext(), "userid", ""));
        eventBean.setFriendid(friendId);
        eventBean.setType("回复取消");
        EventBus.getDefault().post(eventBean);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },1000);
    }
    /**
     * Does not close the screen directly. peerHangUp lets the next timer tick send the duration
     * and end the call, and callEnded makes endCall post the hang-up reply. Outgoing calls also
     * hang up through AppInitializer.
     */
    public void onCallEndClicked(View view) {
        peerHangUp=true;
        callEnded=true;
        if(isSelfCall){
            AppInitializer.hangUp(friendId,AppInitializer.getCallInfo(this),true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: ButterKnife binds before initViews uses the views, and EventBus
        // registers before the flows so peer events are received. The engine is created only when
        // all three permissions are present, and otherwise from onRequestPermissionsResult.
        AppInitializer.initActivity(this);

        AppConfig.isVideoCalling=true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_chat_view);
        ButterKnife.bind(this);
        AppConfig.isChatting = true;
        EventBus.getDefault().register(this);
        initViews();
        if (checkPermission(PERMISSIONS[0], 22) &&
                checkPermission(PERMISSIONS[1], 22) &&
                checkPermission(PERMISSIONS[2], 22))
            initRtc();
        // The shared call statistic is zeroed at start and again in onDestroy.
        AppConfig.callStats.put("duration",0);
        startCallFlow();

    }
    /**
     * Clears the global call flags, releases the ringtone, vibration, channel and engine, and
     * cancels the timer. It also drops queued ticks and runnables, so a tick posted just before
     * the cancel never runs after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.isChatting = false;
        AppConfig.callStats.put("duration",0);
        AppConfig.isVideoCalling=false;
        soundPool.autoPause();
        soundPool.release();
        VibrateUtils.cancel(this);
        leaveChannel();
        RtcEngine.destroy();
        if (callTimer != null) {
            callTimer.cancel();
        }
        timerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacks(tipsRunnable);
        if(fromPush){
            uiHandler.removeCallbacks(countdownRunnable);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isSelfCall && keyCode == KeyEvent.KEYCODE_BACK) {
            AppConfig.isVideoCalling=false;
            AppInitializer.hangUp(friendId,AppInitializer.getCallInfo(this),true);
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the local microphone stream and swaps the icon to match. Requires rtcEngine to have
     * been created.
     */
    public void onLocalAudioMuteClicked(View view) {
        muted = !muted;
        rtcEngine.muteLocalAudioStream(muted);

        int res = muted ? R.drawable.btn_mute : R.drawable.btn_unmute;
        muteButton.setImageResource(res);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.d(TAG,"onpause");
    }

    public void onRefuseClicked(View view) {
        refuseCall();
    }

    /**
     * Continues setup after the system dialog for code 22. When all three grants hold, it runs
     * initRtc and, for isBeg, startCallFlow; otherwise it shows a toast and closes. Results are
     * read in PERMISSIONS order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 22 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initRtc();
                if (isBeg) {
                    startCallFlow();
                }
            } else {
                showToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                finish();
            }
        }
    }

    /**
     * When the low-balance tip is up, re-reads user info one second after resuming, for example
     * after returning from the recharge screen. With a server balance of 5000 and chargedMinutes
     * 3, 3500 > 1500, so the tip hides, coinBalance becomes 5000 and the stored coins become 5000
     * - durationMinutes*500.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (noMoneyTipShown) {
            //重新检查余额  如果余额增加  隐藏图标
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final String userid = PrefUtils.getString(getApplicationContext(), "userid", "");
                    // With no stored userid no request is made, and the tip stays up.
                    if (null == userid || userid.length() == 0) {
                        return;
                    }
                    OkHttpClient client = new OkHttpClient();
                    FormBody.Builder bb = new FormBody.Builder();
                    bb.add("userid", userid);
                    FormBody body = bb.build();
                    Request request = new Request.Builder()
                            .url("http://api.example/chatserver//api/user/info")
                            .post(body)
                            .build();
                    client.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            Log.d(TAG, "获取用户信息失败");
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            String res = response.body().string();
                            Log.d("", "result : " + res);
                            if (null != res && res.length() > 0) {
                                if (JsonUtils.isJson(res)) {
                                    JSONObject jsonObject = JSON.parseObject(res);
                                    String data = jsonObject.getString("data");
                                    if (null != data) {
                                        userInfo = JSON.parseObject(data, ZimUserBean.class);
                                    }
                                }
                            }
                            // The balance check runs on the UI thread because it changes views and
                            // the fields that timerHandler reads.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (userInfo == null) {
                                        return;
                                    }
                                    int current=userInfo.getCoin()-chargedMinutes*500;
                                    if (current > 1500) {
                                        noMoneyTipEnabled = false;
                                        coinBalance = userInfo.getCoin();
                                        int point = userInfo.getCoin() - durationMinutes * 500;
                                        PrefUtils.putInt(getApplicationContext(), "coin", point);
                                        noMoneyTip.setVisibility(View.INVISIBLE);
                                        if (chargeDialog != null) {
                                            chargeDialog.onRecharged();
                                        }
                                        noMoneyTipShown = false;
                                    }

                                }
                            });
                        }
                    });
                }
            }, 1000);
        }
        Log.d(TAG,"onresume");
    }

    public void onSwitchCameraClicked(View view) {
        rtcEngine.switchCamera();
    }
    /**
     * Seconds shown by countdownRunnable. It counts down from 8 and is never reset.
     */
    int countdown = 8;
    /**
     * Reposts itself every second until the "接收" event or destroy removes it. The label reads 8,
     * 7, down to 1, then 0 on every later tick, because the value is shown before it is
     * decremented and negative values are clamped to 0.
     */
    private Runnable countdownRunnable=new Runnable() {
        @Override
        public void run() {
            uiHandler.postDelayed(this,1000);
            // 显示递减前的秒数，不小于0
            int remaining = countdown--;
            if(remaining<=0){
                remaining=0;
            }
            loadingTips.setText("还有"+remaining+"秒抵达战场...");
        }
    };
}
