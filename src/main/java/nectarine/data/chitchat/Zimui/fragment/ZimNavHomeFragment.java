package nectarine.data.chitchat.Zimui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d_2;
import com.scwang.smartrefresh.layout.b.e_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimconfig.AppConfig;
import nectarine.data.chitchat.Zimconfig.DeviceInfo;
import nectarine.data.chitchat.Zimconfig.MessageFilter;
import nectarine.data.chitchat.Zimconfig.UserConfig;
import nectarine.data.chitchat.Zimconfig.ZimRecyclerViewBugLayoutManager;
import nectarine.data.chitchat.Zimmodel.entity.ZimEventBean;
import nectarine.data.chitchat.Zimui.activity.ZimCoinActivity;
import nectarine.data.chitchat.Zimui.activity.ZimMessageActivity;
import nectarine.data.chitchat.Zimui.adapter.ZimHomeAdapter;
import nectarine.data.chitchat.Zimui.adapter.ZimHomeTopAdapter;
import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimui.entity.ZimGirlBean;
import nectarine.data.chitchat.Zimui.entity.ZimGirlPagerRefreshEntity;
import nectarine.data.chitchat.Zimui.entity.ZimRealAnchorIdEntity;
import nectarine.data.chitchat.Zimui.weight.WeightConfig;
import nectarine.data.chitchat.Zimutils.AppInitializer;
import nectarine.data.chitchat.Zimutils.JsonUtils;
import nectarine.data.chitchat.Zimutils.PrefUtils;
import nectarine.data.chitchat.Zimutils.RandomUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ZimNavHomeFragment extends Fragment

        implements e_2, ZimHomeAdapter.OnItemClickListener, ZimHomeAdapter.OnItemActionListener {
    public static boolean popupShowing;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.rv_msg)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.top_list_recycler)
    RecyclerView topListRecycler;
    private ZimHomeAdapter adapter;
    private Activity activity;
    private PopupWindow popupWindow;
    private List<ZimGirlBean> girls;
    private int page = 1;

    private WeightConfig chatClient;
    private Handler mainHandler;
    private boolean firstLoad;
    private boolean isVip;
    private List<ZimGirlBean> topGirls;
    private ZimHomeTopAdapter topAdapter;
    private boolean hasData;
    private Random random;
    String anchorId;

    public ZimNavHomeFragment() {
        girls = new CopyOnWriteArrayList<>();
        random = new Random();
        mainHandler = new Handler();
        firstLoad = true;
        topGirls = new ArrayList<>();
    }

    ZimRealAnchorIdEntity.DataBean anchorData = new ZimRealAnchorIdEntity.DataBean();

    private ZimRealAnchorIdEntity.DataBean getRealAnchorId(String anchorId, String anchorName, String friendPhotoUrl, String friendNickName) {
        this.anchorId = anchorId;
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder();
        body.add("userid", AppInitializer.getUserId(ZimChatApplication.getInstance()));
        body.add("virtualAnchorid", anchorId);
        FormBody formBody = body.build();
        Request request = new Request.Builder().url("http://chat.example/chatserver//api/voice/real/anchor").post(formBody).build();
        client.newCall(request).enqueue(new RealAnchorCallback(this, anchorId, friendPhotoUrl, friendNickName, anchorName));

        return anchorData;
    }

    private void getOnlineState(long userId, ZimEventBean eventOrder, Boolean isVideo, String anchorName, String friendId, String friendPhotoUrl, String anchorId) {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder();
        body.add("userid", "" + userId);
        FormBody formBody = body.build();
        Request request = new Request.Builder().url("http://chat.example/chatserver//api/anchor/online/state").post(formBody).build();
        client.newCall(request).enqueue(new OnlineStateCallback(this, isVideo, userId, eventOrder, anchorName, friendId, friendPhotoUrl, anchorId));
    }
    final void startCall(Boolean isVideo, String anchorName, String friendId, String friendPhotoUrl, String anchorId) {
        String userId = PrefUtils.getString(ZimChatApplication.getInstance(), "userid", "");
        String userName = PrefUtils.getString(ZimChatApplication.getInstance(), "userName", "");
        String userPhotoUrl = PrefUtils.getString(ZimChatApplication.getInstance(), "photoUrl", "");
        ZimEventBean eventOrder = new ZimEventBean();
        eventOrder.setSenderid(userId);
        eventOrder.setSenderName(userName);
        eventOrder.setSenderPhoto(userPhotoUrl);
        eventOrder.setType((isVideo ? "视频" : "语音"));
        eventOrder.setContent("");
        eventOrder.setFriendid(friendId);
        getOnlineState(Long.parseLong(friendId), eventOrder, isVideo, anchorName, friendId, friendPhotoUrl, anchorId);
    }

    // 主页加载数据
    private void netData() {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("page", page + "");
        formBodyBuilder.add("pageSize", "20");
        formBodyBuilder.add("channel", DeviceInfo.getChannel());
        FormBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().url("http://chat.example/chatserver//api/voice/anchor/list").post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("ZimNavHomeFragment", "获取用户信息失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (res != null && res.length() > 0) {
                    if (JsonUtils.isValidJson(res)) {
                        JSONObject jsonObject = JSON.parseObject(res);
                        String data = jsonObject.getString("data");
                        if (data != null) {
                            List<ZimGirlBean> list = JSON.parseArray(jsonObject.getString("data"), ZimGirlBean.class);
                            if (list.size() > 0) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        girls.addAll(list);
                                        adapter.notifyDataSetChanged();
                                        hasData = true;
                                        if (firstLoad) {
                                            firstLoad = false;
                                            topGirls.clear();

                                            String firstListStr = PrefUtils.getString(ZimChatApplication.getInstance(), "firstList", "");
                                            if (!TextUtils.isEmpty(firstListStr)) {
                                                List<ZimGirlBean> notHiList = JSON.parseArray(firstListStr, ZimGirlBean.class);
                                                Collections.reverse(notHiList);
                                                int num = 0;
                                                for (int i = 0; i < notHiList.size(); i++) {
                                                    if (num != 6) {
                                                        if (!PrefUtils.getBoolean(ZimChatApplication.getInstance(), "hi_" + notHiList.get(i).getUserid(), false) && MessageFilter.isAllowed(String.valueOf(notHiList.get(i).getUserid()))) {
                                                            topGirls.add(notHiList.get(i));
                                                            num++;
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                }
                                                topAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                            } else {
                                // 数据加载完，重新从第一页开始加载
                                if (!hasData)
                                    return;
                                page = 1;
                                netData();
                            }
                        }
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void netDataPage() {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("page", page + "");
        Log.e("page", "page: " + page);
        formBodyBuilder.add("pageSize", "20");
        formBodyBuilder.add("channel", DeviceInfo.getChannel());
        FormBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().url("http://chat.example/chatserver//api/voice/anchor/list").post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("ZimNavHomeFragment", "获取用户信息失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (res != null && res.length() > 0) {
                    if (JsonUtils.isValidJson(res)) {
                        JSONObject jsonObject = JSON.parseObject(res);
                        String data = jsonObject.getString("data");
                        if (data != null) {
                            List<ZimGirlBean> list = JSON.parseArray(jsonObject.getString("data"), ZimGirlBean.class);
                            if (list.size() > 0) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        girls.addAll(list);
                                        adapter.notifyDataSetChanged();
                                        hasData = true;
                                        if (firstLoad) {
                                            firstLoad = false;
                                            topGirls.clear();

                                            String firstListStr = PrefUtils.getString(ZimChatApplication.getInstance(), "firstList", "");
                                            if (!TextUtils.isEmpty(firstListStr)) {
                                                List<ZimGirlBean> notHiList = JSON.parseArray(firstListStr, ZimGirlBean.class);
                                                Collections.reverse(notHiList);
                                                int num = 0;
                                                for (int i = 0; i < notHiList.size(); i++) {
                                                    if (num != 6) {
                                                        if (!PrefUtils.getBoolean(ZimChatApplication.getInstance(), "hi_" + notHiList.get(i).getUserid(), false) && MessageFilter.isAllowed(String.valueOf(notHiList.get(i).getUserid()))) {
                                                            topGirls.add(notHiList.get(i));
                                                            num++;
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                }
                                                topAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    private void initView() {
        new ZimRecyclerViewBugLayoutManager(getContext()).setOrientation(RecyclerView.HORIZONTAL);
        refreshLayout.a(this);
        refreshLayout.a((d_2) this);
        refreshLayout.d(false);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        topAdapter = new ZimHomeTopAdapter(topGirls, getContext());
        LinearLayoutManager topLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        topListRecycler.setLayoutManager(topLayoutManager);
        topListRecycler.setAdapter(topAdapter);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new ZimHomeAdapter(this, isVip, girls, false, getActivity());

        adapter.setOnItemClickListener(this);
        adapter.setOnItemActionListener(this);

        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setNestedScrollingEnabled(false);
        // 顶部积分 是否开放
        boolean isShowCoin = PrefUtils.getString(ZimChatApplication.getInstance(), "coin.show", "off").equals("off");
        PrefUtils.getString(ZimChatApplication.getInstance(), "userid", "");
    }

    private PayReceiver payReceiver;

    // 打招呼气泡弹窗
    private void showHiPopup() {
        popupShowing = true;
        View popupView = View.inflate(getContext(), R.layout.pop_window, null);
        popupWindow = new PopupWindow(popupView, 100, 100);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 740);
        popupWindow.showAsDropDown(popupView, 100, 650);
        popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.color.gray_e8));
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                        popupShowing = false;
                    }
                });
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 1500);
    }

    public static ZimNavHomeFragment newInstance() {
        ZimNavHomeFragment fragment = new ZimNavHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void a(j refreshLayout) {
        page = 1;
        girls.clear();
        netDataPage();
        adapter.notifyDataSetChanged();
        refreshLayout.b();
    }

    @Override
    public void b(j refreshlayout) {
        page++;
        netDataPage();
        refreshlayout.a();
    }

    public void startAnchorChat(int pos) {
        String anchor;
        anchor = PrefUtils.getString(ZimChatApplication.getInstance(), girls.get(pos).getUserid() + "MessageSpecialIds", String.valueOf(girls.get(pos).getUserid()));

        if (!anchor.equals(String.valueOf(girls.get(pos).getUserid()))) {

            girls.get(pos).setUserid(Long.valueOf(PrefUtils.getString(ZimChatApplication.getInstance(), girls.get(pos).getUserid() + "MessageSpecialIds", "0")));
            startCall(false, girls.get(pos).getName(), String.valueOf(girls.get(pos).getUserid()),
                    girls.get(pos).getPhotoUrl(), String.valueOf(girls.get(pos).getUserid()));
        } else {
            getRealAnchorId(String.valueOf(girls.get(pos).getUserid()), girls.get(pos).getName(), girls.get(pos).getPhotoUrl(), girls.get(pos).getName());
        }
    }

    /*
     * @param pos 点开消息列表
     * */
    public void openMessage(int pos) {

        Intent intent = new Intent(getActivity(), ZimMessageActivity.class);
        intent.putExtra("friendId", "" + girls.get(pos).getUserid());
        intent.putExtra("chatMode", true);
        intent.putExtra("targetName", girls.get(pos).getName());
        intent.putExtra("userId", "" + girls.get(pos).getUserid());
        intent.putExtra("photoUrl", girls.get(pos).getPhotoUrl());
        startActivity(intent);
    }

    // 点打招呼
    public void greetUser(int position) {
        if (popupShowing) return;


        MessageFilter.isAllowed(String.valueOf(girls.get(position).getUserid()));
        boolean greeted = PrefUtils.getBoolean(ZimChatApplication.getInstance(), "hi_" + girls.get(position).getUserid(), false);
        String hiMessage = UserConfig.getHiMessage();
        // 没有打招呼文本时只标记为已打招呼
        if (TextUtils.isEmpty(hiMessage)) {
            PrefUtils.putBoolean(ZimChatApplication.getInstance(), "hi_" + girls.get(position).getUserid(), true);
            showHiPopup();
            return;
        }
        if (greeted) {
            return;
        }
        // 打招呼气泡显示
        showHiPopup();


        PrefUtils.putBoolean(ZimChatApplication.getInstance(), "hi_" + girls.get(position).getUserid(), true);

        int newMsgNumber = random.nextInt(95) + 5;
        PrefUtils.putInt(ZimChatApplication.getInstance(), girls.get(position).getUserid() + "newShowRead", newMsgNumber);

        // 延迟发送消息
        int sendMsgDelay;
        boolean isOnLine = girls.get(position).getOnlineState().equals("在线");
        // 在线
        if (isOnLine) {
            sendMsgDelay = RandomUtils.randomInt(15, 35);
        } else {
            sendMsgDelay = RandomUtils.randomInt(200, 230);
        }

        // 30% 直接提问
        int percent = RandomUtils.randomInt(0, 100);
        if (percent < 70) {
            int hiSendType = RandomUtils.randomInt(0, 100);
            if (hiSendType < 35) {
                //打招呼正常打
                AppInitializer.sendMessage(getContext(), hiMessage, "" + girls.get(position).getUserid(), AppInitializer.getUserId(getContext()), true);
            } else {
                if (hiSendType < 75) {
                    // 打招呼+延迟自发打
                    AppInitializer.sendMessage(getContext(), hiMessage, "" + girls.get(position).getUserid(), AppInitializer.getUserId(getContext()), true);
                    chatClient.scheduleMessage(String.valueOf(girls.get(position).getUserid()), hiMessage,sendMsgDelay);

                } else {
                    // 打招呼+邀约
                    AppInitializer.sendMessage(getContext(), hiMessage, "" + girls.get(position).getUserid(), AppInitializer.getUserId(getContext()), true);

                    chatClient.scheduleInvite(String.valueOf(girls.get(position).getUserid()),sendMsgDelay);
                }
            }
        } else {

            int hiSendType = RandomUtils.randomInt(0, 100);
            // 问题类型
            int questionType = random.nextInt(100);
            // 回答选择
            int answerType = random.nextInt(100);
            String questionText;
            String answer;
            String otherAnswer;
            if (questionType < 50) {
                questionText = PrefUtils.getString(ZimChatApplication.getInstance(), "care_quest1", "你是本地人吗？");
                answer = PrefUtils.getString(ZimChatApplication.getInstance(), "care_quest1_quest1", "是的");
                otherAnswer = PrefUtils.getString(ZimChatApplication.getInstance(), "care_quest1_quest2", "不是");
            } else {
                questionText = PrefUtils.getString(ZimChatApplication.getInstance(), "care_quest2", "你喜欢直男还是渣男？");
                answer = PrefUtils.getString(ZimChatApplication.getInstance(), "care_quest2_quest1", "直男");
                otherAnswer = PrefUtils.getString(ZimChatApplication.getInstance(), "care_quest2_quest2", "渣男");
            }


            if (answerType >= 50) {
                answer = otherAnswer;
            }
            PrefUtils.putBoolean(ZimChatApplication.getInstance(), girls.get(position).getUserid() + questionText + "auction", true);
            // 关心文本
            AppInitializer.sendMessage(getContext(), questionText, "" + girls.get(position).getUserid(), AppInitializer.getUserId(getContext()), true);
            if (hiSendType >= 40) {
                chatClient.scheduleAnswer(String.valueOf(girls.get(position).getUserid()),answer,sendMsgDelay);
            }
        }

        // 在线
        String showReadKey = girls.get(position).getUserid() + "showRead";
        if (isOnLine) {
            Handler handler = new Handler();
            Runnable runnable = () -> PrefUtils.putBoolean(ZimChatApplication.getInstance(), showReadKey, true);
            handler.postDelayed(runnable, RandomUtils.randomInt(6, 13) * 1000);
        } else {

            Handler handler = new Handler();
            Runnable runnable = () -> PrefUtils.putBoolean(ZimChatApplication.getInstance(), showReadKey, true);
            handler.postDelayed(runnable, RandomUtils.randomInt(60, 200) * 1000);
        }
        EventBus.getDefault().post(new ZimGirlPagerRefreshEntity(true));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_layout, container, false);
        ButterKnife.bind(this, view);
        if (PrefUtils.getInt(getActivity(), "vip", 0) == 0) {
            isVip = false;
        } else {
            isVip = true;
        }
        chatClient = WeightConfig.create("ws://chat.example/chatserver/robot/chat/" + AppInitializer.getUserId(ZimChatApplication.getInstance()));
        initView();
        netData();
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay.reportsucc");
        ContextCompat.registerReceiver(getActivity().getApplicationContext(), payReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pay.reportsucc")) {
                if (!ZimCoinActivity.isOpen) {
                    int coin = intent.getIntExtra("pay", 0);
                    PrefUtils.putInt(getActivity(), "vip", coin);
                }
                refreshLayout.c();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getApplicationContext().unregisterReceiver(payReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AppConfig.state == 3)
        {
            netData();
        }
    }
}
