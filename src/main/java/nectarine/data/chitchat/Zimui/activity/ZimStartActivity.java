/*
 * Splash screen that decides where the app goes on launch. onCreate drops duplicate launches,
 * starts a background service, shows a random blurred splash image and posts a settings request.
 * The returned key/value settings are saved into preferences, and routeStart reads those
 * preferences to choose between the consent dialog, a permission request, a GPS tip or a login
 * call. Login requests run on OkHttp worker threads and report back through the handler with a
 * message code, delayed so the splash stays visible. Accepting the consent dialog requests
 * permissions and starts the SDKs, and the permission result then triggers login. A ZimJumpEntity
 * event on EventBus can also start login.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.caimuhao.rxpicker.RxPicker;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimconfig.AppConfig;
import nectarine.data.chitchat.Zimconfig.DeviceInfo;
import nectarine.data.chitchat.Zimmodel.entity.ZimUserBean;
import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimui.entity.ZimJumpEntity;
import nectarine.data.chitchat.Zimui.entity.ZimSettingEntity;
import nectarine.data.chitchat.Zimui.service.ZimMyDateService;
import nectarine.data.chitchat.Zimui.service.ZimMyGirlPagerService;
import nectarine.data.chitchat.Zimui.weight.ZimWeightConfig;
import nectarine.data.chitchat.Zimutils.AppInitializer;
import nectarine.data.chitchat.Zimutils.ImeiUtils;
import nectarine.data.chitchat.Zimutils.JsonUtils;
import nectarine.data.chitchat.Zimutils.PickerConfig;
import nectarine.data.chitchat.Zimutils.PrefUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZimStartActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageView startImageView;
    /**
     * Starts empty and is replaced by the parsed server array inside the OkHttp callback, so it is
     * written on a worker thread.
     */
    private List<ZimSettingEntity.DataBean> settingList = new ArrayList<>();
    /**
     * Stays null until showPermissionDialog first runs; onStop checks it to decide whether the
     * activity may finish.
     */
    private RelativeLayout permissionDialog;
    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, which
     * is the main thread; OkHttp callbacks post codes here so navigation and toasts run on the UI
     * thread. Codes 1, 2 and 4 open login select, home or boy register and then finish, so the
     * splash leaves the back stack; code 3 only shows a toast and leaves the user on the splash.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case 1:
                    intent = new Intent(ZimStartActivity.this, ZimLoginSelectActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    intent = new Intent(ZimStartActivity.this, ZimHomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    Toast.makeText(ZimStartActivity.this, "服务器连接异常", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    intent = new Intent(ZimStartActivity.this, ZimBoyRegisterActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Back is swallowed so the splash cannot be dismissed while routing is still pending.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        // Resets this flag on every launch before any routing decision is made.
        PrefUtils.put(ZimChatApplication.getInstance(), "ZimLoginSelectActivity", false);
        // Registration happens before the early finish checks below; onDestroy unregisters, so
        // both paths stay balanced.
        EventBus.getDefault().register(this);
        ZimChatApplication.getInstance().addActivity(this);
        Log.e("IMEI", "IMEI：" + ZimChatApplication.imei);
        // A relaunch that only brings an existing task to the front finishes at once instead of
        // running the start flow a second time.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            finish();
            return;
        }
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // The layout must be set before showStartImage and showPermissionDialog look up their
        // views. fetchSettings returns immediately, so routeStart runs later from its callback
        // while the image is already showing.
        setContentView(R.layout.activity_start);
        startGirlPagerService();
        fetchSettings();
        showStartImage();

    }

    /**
     * Either provider counts: a device with GPS off but network location on still returns true.
     */
    public static final boolean isGpsEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }


    public static final void showGpsTip(Context context) {
        Toast.makeText(context, "为确保此软件的正常使用请打开GPS,重新启动", Toast.LENGTH_SHORT).show();
    }

    /**
     * 运行SDK
     */
    private void initAndNavigate(boolean permissionUse) {
        // Any permission answer arrives later in onRequestPermissionsResult, which then runs login
        // and the date service. The flag is set straight away, so the next routeStart skips the
        // dialog even if the permissions are denied. initSdks does not wait for the permission
        // answer.
        requestPermissions();
        PrefUtils.put(ZimChatApplication.getInstance(), "isChangeFirsStart", true);
        initSdks();
    }

    private void showPermissionDialog(final boolean permissionUse) {
        // The dialog is a view inside activity_start that is only made visible, not a separate
        // window, which is why onStop can check its visibility.
        permissionDialog = findViewById(R.id.dialog_permission);
        permissionDialog.setVisibility(View.VISIBLE);
        TextView text = findViewById(R.id.dialog_tv);
        TextView no = findViewById(R.id.dialog_no);
        TextView yes = findViewById(R.id.dialog_yes);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("欢迎登陆泡趣交友！\n" +
                "泡趣交友重视与保障您的个人隐私，我们依据最新的监管要求更新了泡趣交友《用户协议》和《隐私政策》，特向您说明如下：\n" +
                "1、未经您的同意，我们不会从第三方获取、共享或向其提供您的信息\n" +
                "2、为了更好的提升体验我们将会经由您的授权同意后使用文件存储功能以保存您的聊天记录和头像等字符\n" +
                "3、您可以查询、更正、删除您的个人信息，我们也提供账户注销的渠道\n" +
                "我们非常重视你的个人信息保护。关于个人信息收集和使用的详细信息，您可以点击泡趣交友《用户协议》和《隐私政策》进行了解。");
        //设置文本颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#32c5f3"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#32c5f3"));
        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#32c5f3"));
        ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(Color.parseColor("#32c5f3"));
        //点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent();// 创建Intent对象
                intent.setAction(Intent.ACTION_VIEW);// 设置Action
                String url = "http://chat.example/user/app/useragreement.html";
                intent.setData(Uri.parse(url));// 设置要打开连接的地址
                startActivity(intent);// 传递Intent对象
            }
        };
        //设置点击事件
        style.setSpan(clickableSpan, 44, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(colorSpan, 44, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //显示
        text.setText(style);
        //设置超链接的方法
        text.setMovementMethod(LinkMovementMethod.getInstance());
        //设置网页点击事件
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent();// 创建Intent对象
                intent.setAction(Intent.ACTION_VIEW);// 设置Action
                String url = "http://chat.example/user/app/privacy.html";
                intent.setData(Uri.parse(url));// 设置要打开连接的地址
                startActivity(intent);// 传递Intent对象
            }
        };
        //设置点击事件
        style.setSpan(clickableSpan2, 51, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(colorSpan2, 51, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //显示
        text.setText(style);
        //设置超链接的方法
        text.setMovementMethod(LinkMovementMethod.getInstance());

        //设置网页点击事件
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent();// 创建Intent对象
                intent.setAction(Intent.ACTION_VIEW);// 设置Action
                String url = "http://chat.example/user/app/useragreement.html";
                intent.setData(Uri.parse(url));// 设置要打开连接的地址
                startActivity(intent);// 传递Intent对象
            }
        };
        //设置点击事件
        style.setSpan(clickableSpan3, 221, 227, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(colorSpan3, 221, 227, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //显示
        text.setText(style);
        //设置超链接的方法
        text.setMovementMethod(LinkMovementMethod.getInstance());
        //设置网页点击事件
        ClickableSpan clickableSpan4 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent();// 创建Intent对象
                intent.setAction(Intent.ACTION_VIEW);// 设置Action
                String url = "http://chat.example/user/app/privacy.html";
                intent.setData(Uri.parse(url));// 设置要打开连接的地址
                startActivity(intent);// 传递Intent对象
            }
        };
        //设置点击事件
        style.setSpan(clickableSpan4, 228, 234, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(colorSpan4, 228, 234, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //显示
        text.setText(style);
        //设置超链接的方法
        text.setMovementMethod(LinkMovementMethod.getInstance());
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden before initAndNavigate, so from then on onStop no longer
                // keeps the activity alive when it leaves the foreground.
                permissionDialog.setVisibility(View.GONE);
                initAndNavigate(permissionUse);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the app completely rather than continuing without consent.
                ZimChatApplication.getInstance().exitApp();
            }
        });

    }


    /**
     * nextInt(3) returns 0, 1 or 2, so each of the three drawables is equally likely. Glide is
     * given the application context, and BlurTransformation takes radius 8 and sampling 2, so the
     * image is scaled down by 2 and then blurred.
     */
    private void showStartImage() {
        int[] startImageIds = {
                R.drawable.ic_loading_1,
                R.drawable.ic_loading_2,
                R.drawable.ic_loading_3
        };
        Random random = new Random();
        int i = random.nextInt(startImageIds.length);
        startImageView = findViewById(R.id.startImageBg);
        Glide
                .with(ZimChatApplication.getInstance())
                .load(startImageIds[i])
                .animate(R.anim.scale_large)
                .bitmapTransform(new BlurTransformation(this,8,2))
                .into(startImageView);
    }

    /**
     * Each of the five permissions is checked in turn, and each missing one calls
     * requestPermissions with the full array, so one call can fire several identical requests. All
     * of them use code 1000, which onRequestPermissionsResult matches. The IMEI is read here only
     * when phone state is already granted. Below API 23, permissions are granted at install time,
     * so the IMEI is read directly and the method returns true. Otherwise it returns false if any
     * permission was missing.
     */
    private boolean requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            // Array order matters: onRequestPermissionsResult reads grantResults[0] as the
            // phone-state answer.
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            int phoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (phoneState != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            } else {
                ZimChatApplication.imei = ImeiUtils.getImei(ZimStartActivity.this);
            }

            int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            }


            int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            }
            int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            }
            int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            }
            return granted;
        } else {
            ZimChatApplication.imei = ImeiUtils.getImei(ZimStartActivity.this);
            return true;
        }
    }

    /**
     * Same pattern as requestPermissions but without phone state. Here index 0 of the array, and
     * so grantResults[0] in the result callback, is coarse location.
     */
    private boolean requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            }
            int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            }
            int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            }
            int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1000);
                granted = false;
            }
            return granted;
        } else {
            ZimChatApplication.imei = ImeiUtils.getImei(ZimStartActivity.this);
            return true;
        }
    }


    private static final String TAG = ZimStartActivity.class.getName();

    /**
     * Order: picker config, then the WeChat API, then the app SDK manager, then Umeng. The Umeng
     * key and channel are read from manifest meta-data. AppConfig.channel takes element 0 of
     * getChannels, so that array must hold at least one entry.
     */
    private void initSdks() {

        RxPicker.init(new PickerConfig());

        registerWechat();
        ZimChatApplication.getInstance().getSdkManager().init();


        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String key = appInfo.metaData.getString("UMENG_APPKEY");
        Log.d(TAG, "UMENG_APPKEY : " + key);
        String channel = appInfo.metaData.getString("UMENG_CHANNEL");
        UMConfigure.setLogEnabled(true);
        // The final null argument is the push secret, so Umeng starts without push.
        UMConfigure.init(this, key, channel, UMConfigure.DEVICE_TYPE_PHONE, null);

        AppConfig.deviceInfo = DeviceInfo.getInfo();
        AppConfig.channel = ZimChatApplication.getChannels(ZimChatApplication.getInstance())[0];
    }

    private void startDateService() {
        Intent intent = new Intent(this, ZimMyDateService.class);
        startService(intent);
    }

    /**
     * Posts a fixed channel value and, on success, writes each returned keys/values pair into
     * preferences verbatim. A returned key named permission.use or vip therefore overrides what
     * routeStart later reads.
     */
    private void fetchSettings() {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("channel", "yyb");
        FormBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url("http://chat.example/chatserver//api/sys/setting/list")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 设置获取失败时按已保存的设置继续
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        routeStart();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, so routeStart is handed back to the UI
                // thread. routeStart is only reached here when the body is JSON and has a data
                // field; other bodies end the callback without routing.
                String body = response.body().string();

                if (body != null && body.length() > 0) {
                    if (JsonUtils.isJson(body)) {
                        JSONObject object = JSON.parseObject(body);
                        if (object.getString("data") != null) {
                            settingList = JSON.parseArray(object.getString("data"), ZimSettingEntity.DataBean.class);
                            for (int i = 0; i < settingList.size(); i++) {
                                PrefUtils.put(ZimChatApplication.getInstance(), settingList.get(i).getKeys(), settingList.get(i).getValues());
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    routeStart();
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    private void startGirlPagerService() {
        Intent intent = new Intent(this, ZimMyGirlPagerService.class);
        startService(intent);
    }

    /**
     * Decision table. With vip 0 and permission.use on: a first start shows the consent dialog; a
     * later start logs in, starts the date service and, if a user id is stored, asks for location
     * permissions. Otherwise GPS or network location must be on. Example: vip 1, a later start,
     * location off: only the GPS toast appears and no navigation message is sent, so the user
     * stays on the splash.
     */
    private void routeStart() {
        boolean isOpenGps = isGpsEnabled(this);
        int vip = PrefUtils.get(ZimChatApplication.getInstance(), "vip", 0);
        // The default is on, so the permission-gated branch is taken unless a saved setting says
        // otherwise.
        boolean permissionUse = PrefUtils.get(ZimChatApplication.getInstance(), "permission.use", "on").equals("on");
        boolean firstStartDone = PrefUtils.get(ZimChatApplication.getInstance(), "isChangeFirsStart", false);
        if (vip == 0 && permissionUse) {
            if (!firstStartDone) {
                showPermissionDialog(permissionUse);
                // Both sub-branches of the first case set the same label before continuing.
                ZimWeightConfig.locationLabel = "附近";
            } else {
                ZimWeightConfig.locationLabel = "附近";
                login(true);
                startDateService();
                if (!PrefUtils.get(ZimChatApplication.getInstance(), "userid", "").equals("")) {
                    requestLocationPermissions();
                }
            }

        } else {
            if (firstStartDone) {
                if (isOpenGps == true) {
                    // Permission results lead to login(false) through onRequestPermissionsResult.
                    // If everything is already granted, no result arrives, so this branch only
                    // starts the date service.
                    requestPermissions();
                }
                if (isOpenGps == true) {
                    startDateService();
                } else {
                    showGpsTip(this);
                }
            } else {
                if (isOpenGps == true) {
                    showPermissionDialog(permissionUse);
                } else {
                    showGpsTip(this);
                }
            }

        }

    }

    /**
     * Two endpoints. With no stored user id, the account is looked up by IMEI; with one, it logs
     * in by user id. Both parse the reply the same way: code 1 with switch set to 关 goes to boy
     * register, code 1 with 开 goes to login select, code 0 stores the profile and goes home, and
     * anything else shows the error toast. isClick only changes the delay before going home.
     */
    private void login(final boolean isClick) {
        String userid = PrefUtils.get(ZimChatApplication.getInstance(), "userid", "");
        if (userid.equals("")) {
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The IMEI field is sent only when non-empty, so an unread IMEI still posts an empty
            // form.
            if (!ZimChatApplication.imei.equals("")) {
                formBuilder.add("imei", ZimChatApplication.imei);
            }
            FormBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url("http://chat.example/chatserver//api/user/info/by/imei")
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request only shows a toast; no navigation message is sent, so the
                    // splash stays until another login is started.
                    ZimStartActivity.this.showToast("请连接网络！");

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    if (body != null && body.length() > 0) {
                        if (JsonUtils.isJson(body)) {
                            // A plain substring test on the raw body: any JSON reply without the
                            // text switch anywhere goes to login select after one second, without
                            // checking its code.
                            if (!body.contains("switch")) {
                                handler.sendEmptyMessageDelayed(1, 1000);
                            } else {
                                JSONObject object = JSON.parseObject(body);
                                if (object.getInteger("code") == 1 && object.getString("switch").equals("关")) {
                                    PrefUtils.put(getApplicationContext(), "switch", "关");
                                    handler.sendEmptyMessageDelayed(4, 1000);
                                } else if (object.getInteger("code") == 1 && object.getString("switch").equals("开")) {
                                    PrefUtils.put(getApplicationContext(), "switch", "开");
                                    handler.sendEmptyMessageDelayed(1, 1000);
                                } else {

                                    if (object.getInteger("code") == 0) {
                                        ZimUserBean bean = JSON.parseObject(object.getString("data"), ZimUserBean.class);
                                        // The user id and creation time are stored as strings
                                        // through concatenation, while coin and vip are stored as
                                        // they come, so readers must use matching types.
                                        PrefUtils.put(getApplicationContext(), "userid", "" + bean.getUserid());
                                        PrefUtils.put(getApplicationContext(), "usercreatetime", "" + bean.getCreateTime());
                                        PrefUtils.put(getApplicationContext(), "photoUrl", bean.getPhoto());
                                        PrefUtils.put(getApplicationContext(), "userName", bean.getNickName());
                                        PrefUtils.put(getApplicationContext(), "coin", bean.getCoin());
                                        PrefUtils.put(getApplicationContext(), "vip", bean.getVip());
                                        PrefUtils.put(getApplicationContext(), "address", bean.getAddress());
                                        // isNeedPush is only ever set to YES here, never cleared,
                                        // so a later zero balance leaves the earlier flag in
                                        // place.
                                        if (bean.getCoin() > 0) {
                                            PrefUtils.put(getApplicationContext(), "isNeedPush", "YES");
                                        }
                                        // The IMEI path waits 1000 ms from a permission result and
                                        // 500 ms from a dialog or event path.
                                        if (!isClick) {
                                            handler.sendEmptyMessageDelayed(2, 1000);
                                        } else {
                                            handler.sendEmptyMessageDelayed(2, 500);
                                        }
                                        return;
                                    }
                                    handler.sendEmptyMessageDelayed(3, 0);
                                }
                            }
                        } else {
                            handler.sendEmptyMessageDelayed(3, 0);
                        }

                    } else {
                        handler.sendEmptyMessageDelayed(3, 0);
                    }

                }
            });
        } else {
            // The user id path uses longer delays: 2000 ms for either switch outcome, and 500 or
            // 1500 ms before home.
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("userid", userid);
            FormBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url("http://chat.example/chatserver//api/user/login")
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ZimStartActivity.this.showToast("请连接网络！");

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    if (body != null && body.length() > 0) {
                        if (JsonUtils.isJson(body)) {
                            JSONObject object = JSON.parseObject(body);
                            // Unlike the IMEI path, the body is parsed without first checking for
                            // a switch field.
                            if (object.getInteger("code") == 1 && object.getString("switch").equals("关")) {
                                PrefUtils.put(getApplicationContext(), "switch", "关");
                                handler.sendEmptyMessageDelayed(4, 2000);
                            } else if (object.getInteger("code") == 1 && object.getString("switch").equals("开")) {
                                PrefUtils.put(getApplicationContext(), "switch", "开");
                                handler.sendEmptyMessageDelayed(1, 2000);
                            } else {
                                if (object.getInteger("code") == 0) {
                                    ZimUserBean bean = JSON.parseObject(object.getString("data"), ZimUserBean.class);
                                    PrefUtils.put(getApplicationContext(), "userid", "" + bean.getUserid());
                                    PrefUtils.put(getApplicationContext(), "usercreatetime", "" + bean.getCreateTime());
                                    PrefUtils.put(getApplicationContext(), "photoUrl", bean.getPhoto());
                                    PrefUtils.put(getApplicationContext(), "userName", bean.getNickName());
                                    PrefUtils.put(getApplicationContext(), "coin", bean.getCoin());
                                    PrefUtils.put(getApplicationContext(), "vip", bean.getVip());
                                    PrefUtils.put(getApplicationContext(), "address", bean.getAddress());
                                    if (bean.getCoin() > 0) {
                                        PrefUtils.put(getApplicationContext(), "isNeedPush", "YES");
                                    }
                                    if (isClick) {
                                        handler.sendEmptyMessageDelayed(2, 500);
                                    } else {
                                        handler.sendEmptyMessageDelayed(2, 1500);
                                    }
                                    return;
                                }

                                handler.sendEmptyMessageDelayed(3, 0);
                            }


                        } else {
                            handler.sendEmptyMessageDelayed(3, 0);
                        }

                    } else {
                        handler.sendEmptyMessageDelayed(3, 0);
                    }

                }
            });
        }
    }

    /**
     * Needed because OkHttp callbacks run off the main thread, where a Toast cannot be shown
     * directly.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ZimStartActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles every request made with code 1000, from both permission methods. Results with no
     * entries, which happen when a request is interrupted, are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000 && grantResults.length > 0) {
            boolean permissionUse = PrefUtils.get(ZimChatApplication.getInstance(), "permission.use", "on").equals("on");
            // Index 0 is the first permission in the requested array: phone state for
            // requestPermissions, coarse location for requestLocationPermissions.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ZimChatApplication.imei = ImeiUtils.getImei(ZimStartActivity.this);
                Log.e("local", "同意IMEI");
            } else {
                Log.e("local", "拒绝IMEI,需要用户注册");
                // The code-1 message is queued at zero delay before finish. onDestroy does not
                // remove handler messages, so login select still opens.
                handler.sendEmptyMessageDelayed(1, 0);
                finish();
            }
            // Example: phone state granted, storage denied, permission.use on: the result is
            // finish without login. With permission.use off, the same answers still lead to
            // login(false) and the date service. If index 0 was denied, the same test still runs
            // after the login-select message has been queued.
            boolean allGranted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted == true) {
                Log.e("local", "同意定位1");
                Log.e("local", "同意定位2");
            } else {
                if (permissionUse == true) {
                    finish();
                    return;
                } else {
                    Log.e("local", "拒绝定位");
                }
            }
            login(false); //认证登录
            startDateService();


        }

    }

    /**
     * The WeChat app id comes from a string resource. The receiver registers the app again
     * whenever WeChat broadcasts its refresh action, and it is exported because that broadcast
     * comes from another app.
     */
    private void registerWechat() {
        ZimChatApplication.wxApi = WXAPIFactory.createWXAPI(this, ZimChatApplication.getInstance().getResources().getString(R.string.wx_api_key), true);
        ZimChatApplication.wxApi.registerApp(ZimChatApplication.getInstance().getResources().getString(R.string.wx_api_key));
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                // 将该app注册到微信
                ZimChatApplication.wxApi.registerApp(ZimChatApplication.getInstance().getResources().getString(R.string.wx_api_key));
            }
        };
        // 将该app注册到微信
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(
                "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), ContextCompat.RECEIVER_EXPORTED);
    }


    /**
     * Runs on the main thread, so login can be started directly. Only events with isJump true
     * trigger a login, and isClick is true, so the short 500 ms delays apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJump(ZimJumpEntity event) {
        if (event.isJump()) {
            login(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, which happens before any early finish, so the
        // two stay balanced.
        EventBus.getDefault().unregister(this);
    }

    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng can time the visible session of this screen.
        MobclickAgent.onResume(this);

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * The splash finishes whenever it leaves the foreground, except while the consent dialog is
     * showing, so opening an agreement page in the browser does not lose the dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 同意弹窗显示时（如打开了协议页面）不关闭
        if (permissionDialog == null || permissionDialog.getVisibility() != View.VISIBLE) {
            finish();
        }
    }
}
