package com.netease.nrtc.video;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) FrameRateController. frameTimes
 * holds the latest 90 capture times, newest first (VideoSender shifts it); update counts those of
 * the last second as inputFps. The stand-in drops no frame.
 */
public class FrameRateController {
    public final long[] frameTimes = new long[90];
    public float inputFps;
    private int targetFps;

    public void setTargetFps(int fps) {
        targetFps = fps;
    }

    public void update(long now) {
        int count = 0;
        for (long time : frameTimes) {
            if (time != 0L && now - time <= 1000L) {
                count++;
            }
        }
        inputFps = count;
    }

    public boolean shouldDropFrame() {
        return false;
    }

    public int getOutputFps() {
        return (int) (inputFps + 0.5F);
    }
}
