package com.netease.nrtc.utility;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CodecDebugConfig: a debug override
 * of the decoder choice, off.
 */
public final class CodecDebugConfig {
    private static final CodecDebugConfig instance = new CodecDebugConfig();

    public boolean overrideEnabled;
    /** The codec mode, as text (CodecTypeParser). */
    public String overrideCodec;

    public static CodecDebugConfig getInstance() {
        return instance;
    }
}
