package com.netease.nrtc.video.capture;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CaptureFormat: size, image format
 * and frame rate range of captured frames.
 */
public class CaptureFormat {

    /** Frames per second, min to max. */
    public static class FramerateRange {
        public final int min;
        public final int max;

        public FramerateRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof FramerateRange)) {
                return false;
            }
            FramerateRange range = (FramerateRange) other;
            return min == range.min && max == range.max;
        }

        @Override
        public int hashCode() {
            return 31 * min + max;
        }
    }

    public int width;
    public int height;
    /** android.graphics.ImageFormat */
    public int imageFormat;
    public FramerateRange framerate;
}
