package com.netease.nrtc.video;

import java.util.ArrayDeque;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) JitterBuffer: received frames in
 * arrival order, at most 30; a frame pushed beyond that moves the oldest to the overflow, for the
 * pool to take back.
 */
public class JitterBuffer {

    public interface Listener {
        void onBufferEvent(long time);
    }

    private static final int CAPACITY = 30;

    /** 1: render each frame as soon as it is taken; otherwise smoothed. */
    public int mode;

    private final long sessionId;
    private final Listener listener;
    private final ArrayDeque<EncodedVideoFrame> frames = new ArrayDeque<EncodedVideoFrame>();
    private final ArrayDeque<EncodedVideoFrame> overflow = new ArrayDeque<EncodedVideoFrame>();

    public JitterBuffer(long sessionId, Listener listener) {
        this.sessionId = sessionId;
        this.listener = listener;
    }

    public synchronized void push(EncodedVideoFrame frame) {
        frames.addLast(frame);
        if (frames.size() > CAPACITY) {
            overflow.addLast(frames.pollFirst());
        }
    }

    public synchronized EncodedVideoFrame pollDirect() {
        return frames.pollFirst();
    }

    public synchronized EncodedVideoFrame pollSmooth() {
        return frames.pollFirst();
    }

    public synchronized boolean hasOverflow() {
        return !overflow.isEmpty();
    }

    public synchronized EncodedVideoFrame pollOverflow() {
        return overflow.pollFirst();
    }

    /** Drops what is buffered. */
    public synchronized void reset() {
        frames.clear();
        overflow.clear();
    }
}
