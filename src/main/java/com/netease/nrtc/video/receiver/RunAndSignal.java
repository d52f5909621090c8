/*
 * Wraps a runnable so that runOnSenderThread can block until the runnable has run on the sender
 * thread.
 */
package com.netease.nrtc.video.receiver;

import java.util.concurrent.CountDownLatch;

final class RunAndSignal implements Runnable
{
    final VideoSender sender;
    final Runnable runnable;
    final CountDownLatch latch;

    RunAndSignal(VideoSender sender, Runnable runnable, CountDownLatch latch)
    {
        this.sender   = sender;
        this.runnable = runnable;
        this.latch    = latch;
    }

    @Override
    public final void run() {
        runnable.run();
        // The countdown is reached only when run returns normally. Unlike CallableTask there is no
        // catch, so a runnable that throws leaves its caller waiting.
        latch.countDown();
    }
}
