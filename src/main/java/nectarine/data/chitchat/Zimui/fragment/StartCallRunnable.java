package nectarine.data.chitchat.Zimui.fragment;

import android.content.Intent;
import android.widget.Toast;

import nectarine.data.chitchat.Zimconfig.AppConfig;
import nectarine.data.chitchat.Zimui.activity.ZimVideoChatViewActivity;
import nectarine.data.chitchat.Zimui.activity.ZimVoiceChatViewActivity;
import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimutils.PrefUtils;

import org.greenrobot.eventbus.EventBus;

class StartCallRunnable implements Runnable {
    final OnlineStateCallback callback;

    final String onlineState;

    final String rtmState;

    StartCallRunnable(OnlineStateCallback callback, String onlineState, String rtmState) {
        this.callback = callback;
        this.onlineState = onlineState;
        this.rtmState = rtmState;
    }

    @Override
    public void run() {
        Intent startIntent;
        String channelName = PrefUtils.getString(ZimChatApplication.getInstance(), "userid", "");
        String photo = PrefUtils.getString(ZimChatApplication.getInstance(), "photoUrl", "");
        int coin = PrefUtils.getInt(ZimChatApplication.getInstance(), "coin", 0);
        if (this.callback.isVideo) {
            if (coin < 500) {
                Toast.makeText(this.callback.fragment.getActivity(), "您的余额不足", Toast.LENGTH_SHORT).show();
                return;
            }
            startIntent = new Intent(this.callback.fragment.getActivity(), ZimVideoChatViewActivity.class);
        } else {
            if (coin < 300) {
                Toast.makeText(this.callback.fragment.getActivity(), "您的余额不足", Toast.LENGTH_SHORT).show();
                return;
            }
            startIntent = new Intent(this.callback.fragment.getActivity(), ZimVoiceChatViewActivity.class);
        }
        if (this.callback.userId > 1000000L && (this.onlineState == null || (!this.onlineState.equals("在线") && !this.onlineState.equals("上线")))) {
            Toast.makeText(this.callback.fragment.getActivity(), "当前用户离线或忙碌", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.rtmState != null && this.rtmState.equals("Y")) {
            EventBus.getDefault().post(this.callback.eventOrder);
        }
        startIntent.putExtra("channelName", channelName);
        // 本机拨出
        startIntent.putExtra("isSelfCall", true);
        startIntent.putExtra("name", this.callback.anchorName);
        startIntent.putExtra("photo", photo);
        startIntent.putExtra("friendid", this.callback.friendId);
        // 对方头像
        startIntent.putExtra("peerPhoto", this.callback.friendPhotoUrl);
        if (!this.callback.anchorId.equals(this.callback.friendId)) {
            startIntent.putExtra("iszid", true);
            startIntent.putExtra("zid", this.callback.anchorId);
        }
        String orderState = AppConfig.getOrderState(Long.parseLong(this.callback.friendId));
        startIntent.putExtra("state", orderState == null ? "可约" : orderState);
        AppConfig.currentFriendId = this.callback.friendId;
        this.callback.fragment.startActivity(startIntent);
    }
}
