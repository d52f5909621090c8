/*
 * runOnWorker runs this to apply a latency value in the native layer. The returned object must be
 * a Boolean, because CallableRunnable casts it.
 */
package com.netease.nrtc.video.receiver;

import java.util.concurrent.Callable;

final class LatencyCallable implements Callable {
    LatencyCallable(VideoReceiver paramVideoReceiver, long paramLong) {
        receiver = paramVideoReceiver;
        latency = paramLong;
    }

    final VideoReceiver receiver;

    final long latency;

    @Override
    public final Object call() {
        return receiver.nativeApi.setLatency(latency);
    }
}
