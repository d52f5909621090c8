package com.netease.nrtc.video.stream.parser;

import com.netease.nrtc.video.EncodedVideoFrame;
import java.nio.ByteBuffer;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) FrameParser: reads a received packet
 * into an EncodedVideoFrame, in the layouts VideoSender packs (big-endian). v0: a 20-byte header
 * (length, timestamp, width, height as int/long/int/int); v1 and v2: a 24-byte header (header
 * length, timestamp, width and height as shorts, sequence, encoded type, frame type, v2 rotation
 * in quarter turns, flags). Returns the payload length, or -1 when the packet is too short.
 */
public class FrameParser {

    public int parseV0(byte[] data, int size, EncodedVideoFrame frame) {
        if (size < 20) {
            return -1;
        }
        ByteBuffer in = ByteBuffer.wrap(data, 0, size);
        int length = in.getInt();
        frame.timestamp = in.getLong();
        frame.width = in.getInt();
        frame.height = in.getInt();
        frame.rotation = 0;
        return copyPayload(data, 20, Math.min(length, size - 20), frame);
    }

    public int parseV1(byte[] data, int size, EncodedVideoFrame frame) {
        return parseHeader24(data, size, frame, false);
    }

    public int parseV2(byte[] data, int size, EncodedVideoFrame frame) {
        return parseHeader24(data, size, frame, true);
    }

    private int parseHeader24(byte[] data, int size, EncodedVideoFrame frame, boolean withRotation) {
        if (size < 24) {
            return -1;
        }
        ByteBuffer in = ByteBuffer.wrap(data, 0, size);
        in.getInt();
        frame.timestamp = in.getLong();
        frame.width = in.getShort();
        frame.height = in.getShort();
        in.get();
        in.get();
        frame.frameType = in.get();
        int quarterTurns = in.get();
        frame.rotation = withRotation ? quarterTurns * 90 : 0;
        return copyPayload(data, 24, size - 24, frame);
    }

    private static int copyPayload(byte[] data, int offset, int length, EncodedVideoFrame frame) {
        if (length <= 0) {
            return -1;
        }
        frame.data.clear();
        frame.data.put(data, offset, length);
        frame.dataLen = length;
        return length;
    }
}
