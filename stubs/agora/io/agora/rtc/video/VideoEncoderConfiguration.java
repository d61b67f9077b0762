// Stand-in for the Agora RTC library (not served): only the members this app calls.
package io.agora.rtc.video;

/** Video encoder settings; only kept. */
public class VideoEncoderConfiguration {

    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_PORTRAIT
    }

    /**
     * Agora's configuration exposes these settings as public fields, while this stub keeps them
     * private with no getters, so nothing can read them back.
     */
    private final VideoDimensions dimensions;
    private final FRAME_RATE frameRate;
    private final int bitrate;
    private final ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
            ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
