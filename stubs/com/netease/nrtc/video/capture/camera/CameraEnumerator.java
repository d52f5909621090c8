package com.netease.nrtc.video.capture.camera;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CameraEnumerator: the device name of
 * camera 0 (back) or 1 (front).
 */
public final class CameraEnumerator {

    public static String getDeviceName(int index) {
        return "Camera " + index;
    }
}
