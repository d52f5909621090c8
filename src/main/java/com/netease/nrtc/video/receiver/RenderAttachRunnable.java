/*
 * Swaps the receiver's renderer on the worker thread for attachRender. It replaces the native
 * wrapper so that native code draws to the new renderer, or to none when handle 0 is passed, and
 * then releases the waiting caller.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;

import java.util.concurrent.CountDownLatch;

final class RenderAttachRunnable implements Runnable {

    RenderAttachRunnable(VideoReceiver paramVideoReceiver, IVideoRender pramIVideoRender, CountDownLatch paramCountDownLatch) {
        receiver = paramVideoReceiver;
        renderer = pramIVideoRender;
        latch = paramCountDownLatch;
    }

    final VideoReceiver receiver;

    final CountDownLatch latch;

    final IVideoRender renderer;

    @Override
    public final void run() {
        // Holding renderLock stops onReceivePacket and StartWorkerRunnable from reading a
        // half-swapped renderer. setRenderer takes the same lock again, which Java's reentrant
        // monitors allow.
        synchronized (receiver.renderLock) {
            receiver.setRenderer(renderer);
            if ((receiver.nativeRenderer != null)) {
                receiver.nativeRenderer.dispose();
                receiver.nativeRenderer = null;
            }
            if ((receiver.renderer != null)) {
                receiver.nativeRenderer = new NativeVideoRenderer(receiver.renderer);
                receiver.nativeApi.setNativeRenderer(receiver.nativeRenderer.nativeHandle);
            } else {
                receiver.nativeApi.setNativeRenderer(0L);
            }
        }
        latch.countDown();
    }
}
