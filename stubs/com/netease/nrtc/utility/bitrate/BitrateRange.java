package com.netease.nrtc.utility.bitrate;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) BitrateRange: the bitrates allowed
 * for the current resolution, in bit/s.
 */
public class BitrateRange {
    public final int minBitrate;
    public final int defaultBitrate;

    public BitrateRange(int minBitrate, int defaultBitrate) {
        this.minBitrate = minBitrate;
        this.defaultBitrate = defaultBitrate;
    }
}
