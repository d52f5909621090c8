/*
 * Runs a Callable on the receiver's worker thread for runOnWorker. It stores the Boolean result in
 * the shared ResultHolder and then releases the caller waiting on the latch.
 */
package com.netease.nrtc.video.receiver;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

final class CallableRunnable implements Runnable {
    CallableRunnable(VideoReceiver paramVideoReceiver, ResultHolder paramResultHolder, Callable paramCallable, CountDownLatch paramCountDownLatch) {
        receiver = paramVideoReceiver;
        holder = paramResultHolder;
        callable = paramCallable;
        latch = paramCountDownLatch;
    }

    final VideoReceiver receiver;

    final ResultHolder holder;

    final Callable callable;

    final CountDownLatch latch;

    @Override
    public final void run() {
        try {
            // A null return fails the unboxing and is caught along with any thrown Exception, so
            // result keeps its earlier value.
            holder.result = ((Boolean) callable.call()).booleanValue();
        } catch (Exception ex) {
        }
        // The count-down sits after the try so the waiting caller is released even when the call
        // threw an Exception.
        latch.countDown();
    }
}
