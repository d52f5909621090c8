package com.netease.nrtc.video.stream;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) CodecTypeParser: the codec mode
 * written as a number.
 */
public final class CodecTypeParser {

    public static int parse(String codec) {
        return Integer.parseInt(codec.trim());
    }
}
