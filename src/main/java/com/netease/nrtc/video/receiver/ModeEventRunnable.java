/*
 * notifyModeEvent queues this on the worker handler, so the listener's onModeEvent runs on the
 * worker thread with the session id and mode.
 */
package com.netease.nrtc.video.receiver;

final class ModeEventRunnable implements Runnable {
    ModeEventRunnable(VideoReceiver paramVideoReceiver, int paramInt) {
        receiver = paramVideoReceiver;
        mode = paramInt;
    }

    final VideoReceiver receiver;

    final int mode;

    @Override
    public final void run() {
        if(receiver.listener != null) {
            receiver.listener.onModeEvent(receiver.getSessionId(), mode);
        }
    }
}
