/*
 * Runs a Callable on the sender thread for VideoSender.callOnSenderThread, stores its Boolean
 * result in the holder, then opens the latch that the caller is blocked on.
 */
package com.netease.nrtc.video.receiver;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

final class CallableTask implements Runnable
{
    final VideoSender sender;
    final ResultHolder result;
    final Callable   callable;
    final CountDownLatch latch;

    CallableTask(VideoSender sender, ResultHolder result,
                 Callable callable, CountDownLatch latch)
    {
        this.sender = sender;
        this.result = result;
        this.callable = callable;
        this.latch    = latch;
    }

    @Override
    public final void run() {
        try {
            result.success = (Boolean) callable.call();
        } catch (Exception e) {
            // a failed call leaves the result false
        }
        // The countdown sits outside the try, so the waiting caller is released even when the call
        // throws or returns something other than a Boolean.
        latch.countDown();
    }
}
