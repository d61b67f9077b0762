package nectarine.data.chitchat.Zimui.fragment;

class OnAnchorMissingRunnable implements Runnable {
    final RealAnchorCallback callback;

    OnAnchorMissingRunnable(RealAnchorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.fragment.startCall(false, this.callback.anchorName, this.callback.fragment.anchorId, this.callback.photoUrl, this.callback.virtualId);
    }
}
