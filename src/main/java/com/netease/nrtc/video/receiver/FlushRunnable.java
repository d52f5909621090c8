/*
 * Posted by requestFlush 10 ms ahead, so the native flush runs on the worker thread.
 */
package com.netease.nrtc.video.receiver;

final class FlushRunnable implements Runnable {

    FlushRunnable(VideoReceiver paramVideoReceiver) {
        receiver = paramVideoReceiver;
    }

    final VideoReceiver receiver;

    @Override
    public final void run() {
        receiver.nativeApi.flush();
    }

}
