package com.netease.nrtc.video;

import android.content.Context;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoEventReporter: passes the
 * native encoder's events to its listener.
 */
public class VideoEventReporter {

    public interface Listener {
        void onSenderEvent(long id, boolean state, String message);
    }

    private final Context context;
    private final long id;
    private final Listener listener;

    public VideoEventReporter(Context context, long id, Listener listener) {
        this.context = context;
        this.id = id;
        this.listener = listener;
    }
}
