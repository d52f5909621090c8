package com.netease.nrtc.video.render;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) RendererEvents: what a renderer
 * reports to its owner.
 */
public interface RendererEvents {
    void onFirstFrameRendered();

    void onRendererEvent(int event);

    void onFrameResolutionChanged(int width, int height, int rotation);
}
