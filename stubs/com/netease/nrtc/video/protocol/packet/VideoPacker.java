package com.netease.nrtc.video.protocol.packet;

import java.nio.ByteBuffer;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) VideoPacker: writes a frame header
 * and payload into buffer (big-endian) and copies the packet out.
 */
public class VideoPacker {

    public static class Writer {
        private ByteBuffer out;

        public void wrap(byte[] array) {
            out = ByteBuffer.wrap(array);
        }

        public Writer put(int value) {
            out.putInt(value);
            return this;
        }

        public Writer put(long value) {
            out.putLong(value);
            return this;
        }

        public Writer put(short value) {
            out.putShort(value);
            return this;
        }

        public Writer put(byte value) {
            out.put(value);
            return this;
        }

        /** The first length bytes of data. */
        public Writer put(ByteBuffer data, int length) {
            ByteBuffer part = data.duplicate();
            part.position(0);
            part.limit(length);
            out.put(part);
            return this;
        }

        /** Copies what was written to target; returns its length. */
        public int copyTo(byte[] target) {
            System.arraycopy(out.array(), 0, target, 0, out.position());
            return out.position();
        }
    }

    public ByteBuffer buffer = ByteBuffer.allocate(0);
    public final Writer writer = new Writer();
}
