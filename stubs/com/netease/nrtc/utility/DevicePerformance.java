package com.netease.nrtc.utility;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) DevicePerformance: a level from 1
 * (weak) up, here the CPU level capped at 5.
 */
public final class DevicePerformance {

    public static int getLevel() {
        return Math.min(DeviceInfo.getCpuLevel(), 5);
    }
}
