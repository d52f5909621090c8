package com.netease.nrtc.video.protocol;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CodecParamSet: encoder parameters,
 * passed to the native encoder as text.
 */
public class CodecParamSet {
    public int mode;
    public int size;
    public int limit;
    public boolean frameSkip;

    public String toParamString() {
        return "mode=" + mode + ";size=" + size + ";limit=" + limit + ";frameskip=" + (frameSkip ? 1 : 0);
    }
}
