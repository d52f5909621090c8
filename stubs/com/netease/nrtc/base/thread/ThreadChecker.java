package com.netease.nrtc.base.thread;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) ThreadChecker: once thread is set,
 * work that must stay on it is checked.
 */
public class ThreadChecker {
    /** The owner thread; null accepts any. */
    public Thread thread;

    public void checkThread() {
        if (thread != null && thread != Thread.currentThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    public void check() {
        checkThread();
    }
}
