package com.netease.nrtc.engine.session;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) Transport: sends packed video to the
 * peer.
 */
public interface Transport {
    /** priority 2 for key frames, else 0 */
    void sendVideo(byte[] data, int length, int priority);
}
