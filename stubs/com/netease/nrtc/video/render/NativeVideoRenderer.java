package com.netease.nrtc.video.render;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) NativeVideoRenderer, the native side
 * of a render. The stand-in has no native library, so both handles stay 0.
 */
public class NativeVideoRenderer {
    public final long nativeHandle = 0L;
    public final long handle = 0L;
    private final IVideoRender render;

    public NativeVideoRenderer(IVideoRender render) {
        this.render = render;
    }

    public void dispose() {
    }
}
