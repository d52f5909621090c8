package com.netease.nrtc.video.gl;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) SurfaceTextureHelper, the camera's
 * texture target on its own thread. The stand-in has no camera, so it holds nothing.
 */
public class SurfaceTextureHelper {

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
