package com.netease.nrtc.video;

import android.content.Context;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoNativeObserver: passes what the
 * native decoder reports for a session to its listener.
 */
public class VideoNativeObserver {

    public interface Listener {
        void onFrameInfo(int width, int height, int fps);

        void onReceivePacket(int format, byte[] data, int size);
    }

    private final Context context;
    private final long sessionId;
    private final Listener listener;

    public VideoNativeObserver(Context context, long sessionId, Listener listener) {
        this.context = context;
        this.sessionId = sessionId;
        this.listener = listener;
    }
}
