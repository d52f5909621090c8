package com.netease.nrtc.video.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CodecState: whether hardware
 * decoding may be used, process-wide. Codec mode 4 is the hardware decoder.
 */
public final class CodecState {
    public static final AtomicBoolean hardwarePreferred = new AtomicBoolean(false);

    public static boolean isHardwareCodec(int codecMode) {
        return codecMode == 4;
    }

    public static void setHardwareEnabled(boolean enabled) {
        // there is no hardware codec to switch off
    }
}
