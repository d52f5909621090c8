package com.netease.nrtc.video;

import com.netease.nrtc.sdk.common.VideoFrame;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) EncodedVideoFrame: a received
 * encoded frame on its way through the jitter buffer to the decoder.
 */
public class EncodedVideoFrame extends VideoFrame {
    public long sequence;
    public long timestamp;
    public long receiveTime;
    public int frameType;
    public boolean keyFrame;
}
