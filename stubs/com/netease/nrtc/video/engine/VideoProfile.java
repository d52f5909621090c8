package com.netease.nrtc.video.engine;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoProfile: a video size and frame
 * rate.
 */
public class VideoProfile {
    public final int width;
    public final int height;
    public final int fps;

    public VideoProfile(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }
}
