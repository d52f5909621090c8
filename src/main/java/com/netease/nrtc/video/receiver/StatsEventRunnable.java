/*
 * Moves a frame-info report from onFrameInfo onto the worker thread. Its three values, which
 * onFrameInfo calls width, height and fps, go with the session id to the listener's onFrameInfo
 * when a listener is set.
 */
package com.netease.nrtc.video.receiver;

final class StatsEventRunnable implements Runnable {
    StatsEventRunnable(VideoReceiver paramVideoReceiver, int paramInt1, int paramInt2, int paramInt3) {
        receiver = paramVideoReceiver;
        first = paramInt1;
        second = paramInt2;
        third = paramInt3;
    }

    final VideoReceiver receiver;

    final int first;

    final int second;

    final int third;

    @Override
    public final void run() {
        if(receiver.listener != null) {
            receiver.listener.onFrameInfo(receiver.getSessionId(), first, second, third);
        }
    }

}
