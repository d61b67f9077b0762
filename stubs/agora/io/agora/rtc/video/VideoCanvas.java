// Stand-in for the Agora RTC library (not served): only the members this app calls.
package io.agora.rtc.video;

import android.view.View;

/** The view a video stream would be drawn in. */
public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
