package com.netease.nrtc.video.gl;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) EglBase, its OpenGL ES context. The
 * stand-in renders nothing, so it holds no GL context.
 */
public class EglBase {

    /** A context to share. */
    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create(Context sharedContext) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
