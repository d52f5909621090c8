/*
 * Calls the native setSyncTime on the sender thread for VideoSender.setSyncTime. The returned
 * object must be a Boolean, because CallableTask casts it.
 */
package com.netease.nrtc.video.receiver;

import java.util.concurrent.Callable;

final class SyncCallable implements Callable
{
    final VideoSender sender;
    final long timestamp;

    SyncCallable(VideoSender sender, long timestamp)
    {
        this.sender    = sender;
        this.timestamp = timestamp;
    }

    @Override
    public final Object call() {
        Object result = sender.nativeApi.setSyncTime(timestamp);
        return result;
    }
}
