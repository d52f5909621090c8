/*
 * notifyReset queues this on the worker handler; if a listener is set, it receives onReset with
 * the session id on the worker thread.
 */
package com.netease.nrtc.video.receiver;

final class ResetEventRunnable implements Runnable {
    ResetEventRunnable(VideoReceiver paramVideoReceiver) {
        receiver = paramVideoReceiver;
    }

    final VideoReceiver receiver;

    @Override
    public final void run() {
        if(receiver.listener != null) {
            receiver.listener.onReset(receiver.getSessionId());
        }
    }
}
