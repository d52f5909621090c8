package com.netease.nrtc.sdk.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoFrame: pixels or encoded data
 * in a buffer, with size, length, rotation and format. FramePool creates subclasses with their
 * no-argument constructor.
 */
public class VideoFrame {
    public ByteBuffer data;
    public int dataLen;
    public int width;
    public int height;
    public int rotation;
    public int format;
}
