package com.netease.nrtc.video.engine;

import android.content.Context;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CodecSelector: the encoder type for
 * a resolution, 1 software or 4 hardware. The stand-in has no hardware encoder, so it selects 1.
 */
public final class CodecSelector {
    public static final AtomicBoolean hardwareEncodeAllowed = new AtomicBoolean(false);

    public static int selectCodecType(Context context, int width, int height) {
        return 1;
    }

    public static boolean isHardwareCodec(int codecType) {
        return codecType == 4;
    }

    public static void setHardwareEncode(boolean enabled) {
        // there is no hardware codec to switch off
    }

    /** 1 up to 176x144, 2 up to 320x240, 3 up to 640x480, 4 up to 1280x720, else 5. */
    public static int resolutionLevel(int width, int height) {
        int pixels = width * height;
        if (pixels <= 176 * 144) {
            return 1;
        }
        if (pixels <= 320 * 240) {
            return 2;
        }
        if (pixels <= 640 * 480) {
            return 3;
        }
        if (pixels <= 1280 * 720) {
            return 4;
        }
        return 5;
    }
}
