package nectarine.data.chitchat.Zimui.fragment;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.IOException;

import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimui.entity.ZimRealAnchorIdEntity;
import nectarine.data.chitchat.Zimutils.JsonUtils;
import nectarine.data.chitchat.Zimutils.PrefUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class RealAnchorCallback implements Callback {
    final ZimNavHomeFragment fragment;

    final String virtualId;

    final String photoUrl;

    final String nickname;

    final String anchorName;

    RealAnchorCallback(ZimNavHomeFragment fragment, String virtualId, String photoUrl, String nickname, String anchorName) {
        this.fragment = fragment;
        this.virtualId = virtualId;
        this.photoUrl = photoUrl;
        this.nickname = nickname;
        this.anchorName = anchorName;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String res = response.body().string();
        if (res != null && res.length() > 0) {
            if (JsonUtils.isValidJson(res)) {
                JSONObject jsonObject = JSON.parseObject(res);
                String data = jsonObject.getString("data");
                Gson gson = new Gson();
                this.fragment.anchorData = gson.fromJson(data, ZimRealAnchorIdEntity.DataBean.class);
                // 界面已关闭时不再发起通话
                Activity activity = this.fragment.getActivity();
                if (this.fragment.anchorData != null) {
                    PrefUtils.putString(ZimChatApplication.getInstance(), virtualId + "MessageSpecialIds", String.valueOf(this.fragment.anchorData.getAnchorid()));
                    PrefUtils.putString(ZimChatApplication.getInstance(), this.fragment.anchorData.getAnchorid() + "MessageSpecialIdsUrl", photoUrl);
                    PrefUtils.putString(ZimChatApplication.getInstance(), this.fragment.anchorData.getAnchorid() + "MessageSpecialIdsName", nickname);
                    this.fragment.anchorId = String.valueOf(this.fragment.anchorData.getAnchorid());
                    if (activity != null) {
                        activity.runOnUiThread(new OnAnchorFoundRunnable(this));
                    }
                } else if (activity != null) {
                    activity.runOnUiThread(new OnAnchorMissingRunnable(this));
                }
            }
        }
    }
}
