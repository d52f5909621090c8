package com.netease.nrtc.video.engine;

import com.netease.nrtc.sdk.common.VideoFrame;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoCallback: what a VideoSender
 * reports about capturing, rendering and sending.
 */
public interface VideoCallback {
    boolean onVideoFrameFilter(VideoFrame frame);

    void onFirstFrameCaptured(long channelId);

    void onCameraEvent(long channelId, int event, String message);

    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFirstFrameRendered(long channelId);

    void onRendererEvent(long channelId, int event);

    void onFrameResolutionChanged(long channelId, int width, int height, int rotation);

    void onSenderEvent(long channelId, boolean state, String message);
}
