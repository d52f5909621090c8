package com.netease.nrtc.video.capture.camera;

import android.content.Context;
import android.view.SurfaceView;
import com.netease.nrtc.video.capture.CameraCapturer;
import com.netease.nrtc.video.capture.CapturerObserver;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CameraDeviceCapturer. The stand-in
 * has no camera: startCapture fails (VideoSender then reports onCapturerStarted(false)) and a
 * switch reports an error.
 */
public class CameraDeviceCapturer implements CameraCapturer {
    private final String deviceName;
    private final CameraEventsHandler eventsHandler;

    public CameraDeviceCapturer(String deviceName, CameraEventsHandler eventsHandler) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer, SurfaceView preview) {
    }

    @Override
    public void startCapture(int width, int height, int fps) {
        throw new IllegalStateException("no camera " + deviceName + " in the stand-in");
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void changeCaptureFormat(int width, int height, int fps) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        handler.onCameraSwitchError("no camera in the stand-in");
    }
}
