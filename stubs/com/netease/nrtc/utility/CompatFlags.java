package com.netease.nrtc.utility;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CompatFlags: per-device workarounds
 * from NetEase's server. The stand-in sets none.
 */
public final class CompatFlags {

    public static boolean isSet(long flag) {
        return false;
    }
}
