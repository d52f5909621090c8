package com.netease.nrtc.video.core;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoReceiverListener: what a
 * VideoReceiver reports about its session.
 */
public interface VideoReceiverListener {
    void onFirstFrameDecoded(long sessionId);

    void onBufferEvent(long time);

    void onFrameInfo(long sessionId, int width, int height, int fps);

    void onModeEvent(long sessionId, int mode);

    void onReset(long sessionId);

    void onSessionEvent(long time, boolean flag, String text);
}
