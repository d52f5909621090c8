package com.netease.nrtc.video.capture;

import java.nio.ByteBuffer;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CapturerObserver: what a capturer
 * reports.
 */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(ByteBuffer data, int dataLen, CaptureFormat format, int rotation, boolean mirrored, long timestamp);
}
