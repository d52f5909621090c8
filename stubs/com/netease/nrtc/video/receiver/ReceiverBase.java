package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.RendererEvents;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) base of a remote video receiver
 * (VideoReceiver). A receiver reports through its own listener, so renderer events end here.
 */
public abstract class ReceiverBase implements RendererEvents {

    public abstract void setProtocolVersion(int version);

    public abstract boolean attachRender(IVideoRender render, boolean mirror, int scaleMode);

    public abstract void notifyReset();

    public abstract void refreshCodec();

    public abstract void enableReceiving(boolean enable);

    public abstract void setVideoFormat(int format);

    public abstract void dispose();

    public abstract void setDeviceOrientation(int orientation);

    public abstract void setAutoRotate(boolean autoRotate);

    public abstract boolean setLatency(long delay);

    public abstract void notifyModeEvent(int priority);

    public abstract boolean requestFlush();

    public abstract boolean isReceiving();

    public abstract boolean isHardwareDecoding();

    public abstract void enableRendering(boolean render);

    public abstract void notifySessionEvent(long time, boolean flag, String text);

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onRendererEvent(int event) {
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int rotation) {
    }
}
