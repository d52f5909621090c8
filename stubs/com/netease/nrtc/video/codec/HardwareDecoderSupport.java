package com.netease.nrtc.video.codec;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) HardwareDecoderSupport. The stand-in
 * has no hardware decoder.
 */
public final class HardwareDecoderSupport {

    public static void probe() {
    }

    public static boolean isAvailable() {
        return false;
    }
}
