package com.netease.nrtc.video;

import java.nio.ByteBuffer;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) FrameEncodedCallback: the encoder
 * hands each encoded frame here.
 */
public interface FrameEncodedCallback {
    int onEncoded(ByteBuffer data, int dataLen, byte encodedType, byte frameType, long timestamp,
                  long captureTimeMillis, boolean flip, int rotation);
}
