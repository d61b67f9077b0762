package nectarine.data.chitchat.Zimui.fragment;

class OnAnchorFoundRunnable implements Runnable {
    final RealAnchorCallback callback;

    OnAnchorFoundRunnable(RealAnchorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.fragment.startCall(false, this.callback.anchorName, this.callback.fragment.anchorId, this.callback.photoUrl, this.callback.virtualId);
    }
}
