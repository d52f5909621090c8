package com.netease.nrtc.video;

import java.nio.ByteBuffer;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) EncodedFrame: an encoded frame and
 * the header fields VideoSender packs with it.
 */
public class EncodedFrame {
    public ByteBuffer data;
    public int dataLen;
    public int format;
    public int width;
    public int height;
    public byte encodedType;
    public byte frameType;
    public long timestamp;
    public int rotation;
    public byte sequence;
    public int flags;
    public boolean important;
}
