package com.netease.nrtc.video.capture;

import android.content.Context;
import android.view.SurfaceView;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoCapturer: a source of frames.
 */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer, SurfaceView preview);

    void startCapture(int width, int height, int fps);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int fps);

    void dispose();
}
