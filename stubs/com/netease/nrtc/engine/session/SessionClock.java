package com.netease.nrtc.engine.session;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) SessionClock: the session's base
 * time, which capture times are taken relative to.
 */
public final class SessionClock {
    public static long baseTime;
}
