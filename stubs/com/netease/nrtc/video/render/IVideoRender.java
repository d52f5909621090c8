package com.netease.nrtc.video.render;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) IVideoRender: a view or external
 * sink that shows one session's video.
 */
public interface IVideoRender {
    boolean isAttachedToSession();

    long attachedSession();

    boolean attachSession(long sessionId);

    /** A render that is not a SurfaceViewRender. */
    boolean isExternalRender();

    boolean initialize();

    void release();
}
