/*
 * Keeps the attached session, the mirror flag and the scaling type, but draws nothing. init
 * ignores the shared EGL context, initialize always returns true, and release only detaches the
 * render.
 */
package com.netease.nrtc.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import com.netease.nrtc.video.gl.EglBase;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) SurfaceViewRender, a SurfaceView
 * that shows one session's video. The stand-in draws no frames; it keeps the session, mirror and
 * scaling.
 */
public class SurfaceViewRender extends SurfaceView implements IVideoRender {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    private boolean attached;
    private long sessionId;
    private boolean mirror;
    private ScalingType scalingType = ScalingType.SCALE_ASPECT_BALANCED;
    private RendererEvents events;

    public SurfaceViewRender(Context context) {
        super(context);
    }

    public SurfaceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererEvents events) {
        this.events = events;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    @Override
    public boolean isAttachedToSession() {
        return attached;
    }

    @Override
    public long attachedSession() {
        return sessionId;
    }

    /** False when already attached. */
    @Override
    public boolean attachSession(long sessionId) {
        if (attached) {
            return false;
        }
        this.sessionId = sessionId;
        attached = true;
        return true;
    }

    @Override
    public boolean isExternalRender() {
        return false;
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public void release() {
        attached = false;
        events = null;
    }
}
