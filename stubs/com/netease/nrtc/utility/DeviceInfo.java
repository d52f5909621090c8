package com.netease.nrtc.utility;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) DeviceInfo. The CPU level is the
 * number of processors.
 */
public final class DeviceInfo {

    public static int getCpuLevel() {
        return Runtime.getRuntime().availableProcessors();
    }
}
