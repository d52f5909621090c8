/*
 * Declares, with no bodies, the calls a local video sender answers: capture and camera control,
 * local rendering, encoder format and bitrate, sending switches, and disposal.
 */
package com.netease.nrtc.video.receiver;

import android.view.SurfaceView;
import com.netease.nrtc.video.engine.VideoProfile;
import com.netease.nrtc.video.render.IVideoRender;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) base of the local video sender
 * (VideoSender).
 */
public abstract class AbstractVideoSender {

    public abstract void requestKeyFrame();

    public abstract void setDeviceOrientation(int orientation);

    public abstract void setCaptureBaseOrientation(int baseOrientation);

    public abstract void setFrameFilterEnabled(boolean enabled);

    public abstract boolean isFrameFilterEnabled();

    public abstract void setSendingEnabled(boolean sending);

    public abstract boolean isSendingEnabled();

    public abstract void setChannelId(long channelId);

    public abstract boolean isCapturing();

    public abstract void setRenderingEnabled(boolean rendering);

    public abstract boolean isHardwareCodec();

    public abstract VideoProfile getSendFormat();

    public abstract VideoProfile getCaptureFormat();

    public abstract boolean setupLocalRender(IVideoRender render, boolean mirror, int mode);

    public abstract void setPreviewSurface(SurfaceView view);

    public abstract void startCapture(boolean front, int width, int height, int fps);

    public abstract void stopCapture();

    public abstract void switchCamera();

    public abstract void setProtocolVersion(int version);

    public abstract void setFormat(int format);

    public abstract void setCodecFrameSkip(boolean enabled);

    public abstract void setFixedCropRatio(int ratio);

    public abstract void setBitrate(int bitrate);

    public abstract void setVideoProfile(int width, int height, int frameRate);

    public abstract void refreshCodec();

    public abstract boolean resetRender();

    public abstract int getCameraId();

    public abstract boolean setSyncTime(long timestamp);

    public abstract void dispose();
}
