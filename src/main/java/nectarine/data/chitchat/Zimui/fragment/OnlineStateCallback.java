package nectarine.data.chitchat.Zimui.fragment;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import nectarine.data.chitchat.Zimmodel.entity.ZimEventBean;
import nectarine.data.chitchat.Zimutils.JsonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class OnlineStateCallback implements Callback {
    final ZimNavHomeFragment fragment;

    final Boolean isVideo;

    final long userId;

    final ZimEventBean eventOrder;

    final String anchorName;

    final String friendId;

    final String friendPhotoUrl;

    final String anchorId;

    OnlineStateCallback(ZimNavHomeFragment fragment, Boolean isVideo, long userId, ZimEventBean eventOrder, String anchorName, String friendId, String friendPhotoUrl, String anchorId) {
        this.fragment = fragment;
        this.isVideo = isVideo;
        this.userId = userId;
        this.eventOrder = eventOrder;
        this.anchorName = anchorName;
        this.friendId = friendId;
        this.friendPhotoUrl = friendPhotoUrl;
        this.anchorId = anchorId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("消息界面主播在线状态接口===", "http request error");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String res = response.body().string();
        Log.e("消息界面主播在线状态接口===", "res : " + res);
        if (res != null && res.length() > 0) {
            if (JsonUtils.isValidJson(res)) {
                JSONObject jsonObject = JSON.parseObject(res);
                int code = jsonObject.getInteger("code");
                String rtmState = jsonObject.getString("rtmState");
                String onlineState = jsonObject.getString("onlineState");
                // 界面已关闭时不再发起通话
                Activity activity = this.fragment.getActivity();
                if (code == 0 && activity != null) {
                    activity.runOnUiThread(new StartCallRunnable(this, onlineState, rtmState));
                }
            }
        }
    }
}
