package com.netease.nrtc.video.capture;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CameraCapturer: a VideoCapturer on a
 * camera.
 */
public interface CameraCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String error);

        void onCameraFreezed(String msg);

        void onCameraOpening(int cameraId);

        void onCameraOpened();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }

    void switchCamera(CameraSwitchHandler handler);
}
