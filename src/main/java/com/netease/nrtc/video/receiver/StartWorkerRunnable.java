/*
 * This is the first task on a newly started worker thread. It binds the thread checker to the
 * thread, initializes and observes the native receiver, and wires in the current renderer and the
 * stored latency. onReceivePacket posts it at the front of the queue and posts FrameWorker 10 ms
 * later, so this setup comes before frame handling.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.utility.CompatFlags;
import com.netease.nrtc.video.VideoNativeObserver;
import com.netease.nrtc.video.render.NativeVideoRenderer;

import java.util.concurrent.CountDownLatch;

final class StartWorkerRunnable implements Runnable {
    StartWorkerRunnable(VideoReceiver paramVideoReceiver, CountDownLatch paramCountDownLatch) {
        receiver = paramVideoReceiver;
        latch = paramCountDownLatch;
    }

    final VideoReceiver receiver;

    final CountDownLatch latch;

    @Override
    public final void run() {
        // Later checkThread calls in FrameWorker and configureCodec are made against this thread.
        receiver.threadChecker.thread = Thread.currentThread();
        receiver.nativeApi.init(receiver.getSessionId());
        receiver.nativeApi.setObserver(new VideoNativeObserver(receiver.context, receiver.getSessionId(), receiver));
        if (CompatFlags.isSet(8L)) {
            receiver.setEglContext(receiver.sharedEglContext);
        }
        // Same wiring as RenderAttachRunnable: a set renderer gets a fresh native wrapper, and
        // otherwise handle 0 is passed and any leftover wrapper is disposed.
        synchronized (receiver.renderLock) {
            if ((receiver.renderer != null)) {
                receiver.nativeRenderer = new NativeVideoRenderer(receiver.renderer);
                receiver.nativeApi.setNativeRenderer(receiver.nativeRenderer.nativeHandle);
            } else {
                receiver.nativeApi.setNativeRenderer(0L);
                if ((receiver.nativeRenderer != null)) {
                    receiver.nativeRenderer.dispose();
                    receiver.nativeRenderer = null;
                }
            }
        }
        // Replays the latency stored by setLatency, so a value set while no worker existed still
        // reaches the new native receiver.
        synchronized (receiver.latencyLock) {
            receiver.nativeApi.setLatency(receiver.pendingLatency);
        }
        latch.countDown();
    }

}
