package com.netease.nrtc.utility;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) DeviceCompat: per-device quirks (6
 * raw encoding, 7 system preview). The stand-in knows none.
 */
public final class DeviceCompat {

    public static boolean has(long quirk) {
        return false;
    }
}
