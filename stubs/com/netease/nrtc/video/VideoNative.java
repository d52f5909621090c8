package com.netease.nrtc.video;

import com.netease.nrtc.video.gl.EglBase;
import java.nio.ByteBuffer;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoNative, the JNI face of its
 * native video codecs. The stand-in has no native library: nothing is set up (handles stay 0),
 * calls that report a result fail (negative or false) and the others do nothing.
 */
public class VideoNative {
    /** The receiver's native decoder. */
    public long nativeHandle;
    /** The sender's native encoder. */
    public long handle;

    public void init(long sessionId) {
    }

    public void release() {
    }

    // ---- receiving

    public void setObserver(VideoNativeObserver observer) {
    }

    public void setNativeRenderer(long renderer) {
    }

    public void setVideoHwAcceleration(long handle, EglBase.Context context) {
    }

    public int registerReceiveCodec(long handle, int codecMode, int width, int height) {
        return -1;
    }

    public int onRemoteFrameRending(long handle, ByteBuffer data, int dataLen, boolean keyFrame, int width, int height,
                                    int rotation, long timestamp) {
        return -1;
    }

    public boolean setLatency(long latency) {
        return false;
    }

    public void flush() {
    }

    // ---- sending

    public void registerSender(long handle, FrameEncodedCallback callback) {
    }

    public void setEventReporter(VideoEventReporter reporter) {
    }

    public void setRenderer(long renderer) {
    }

    public void resetRender() {
    }

    public int registerSendCodec(long handle, int codecType, int width, int height, int fps, int bitrate, int maxBitrate,
                                 int performanceLevel, String codecParams) {
        return -1;
    }

    public void encodeRawData(long handle, boolean raw) {
    }

    public int onFrameCaptured(long handle, byte[] data, int dataLen, int format, int width, int height, int rotation,
                               int cropWidth, int cropHeight) {
        return -1;
    }

    public void encodeCaptureFrame(long handle, long captureTime, int rotation, boolean mirrored) {
    }

    public void renderCaptureFrame(long handle, int rotation, boolean mirrored) {
    }

    public void setBitrate(long handle, int bitrate) {
    }

    public void setFramerate(long handle, int fps) {
    }

    public void requestKeyFrame(long handle) {
    }

    public boolean setSyncTime(long timestamp) {
        return false;
    }
}
