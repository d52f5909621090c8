/*
 * This is the teardown task that stopWorker waits for. It detaches the native renderer, releases
 * the native receiver, disposes the render wrapper, unbinds the thread checker and then releases
 * the waiting caller.
 */
package com.netease.nrtc.video.receiver;

import java.util.concurrent.CountDownLatch;

final class StopWorkerRunnable implements Runnable {
    StopWorkerRunnable(VideoReceiver paramVideoReceiver, CountDownLatch paramCountDownLatch) {
        receiver = paramVideoReceiver;
        latch = paramCountDownLatch;
    }

    final VideoReceiver receiver;

    final CountDownLatch latch;

    @Override
    public final void run() {
        receiver.nativeApi.setNativeRenderer(0L);
        receiver.nativeApi.release();
        if ((receiver.nativeRenderer != null)) {
            receiver.nativeRenderer.dispose();
            receiver.nativeRenderer = null;
        }
        receiver.threadChecker.thread = null;
        latch.countDown();
    }
}
