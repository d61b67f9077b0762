// Stand-in for the Agora RTC library (not served): only the members this app calls; no media.
package io.agora.rtc;

/** Engine events; every method does nothing unless overridden. */
public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
