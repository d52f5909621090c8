/*
 * Periodic check posted on the worker 30 s after it starts. It stops the worker when no packet has
 * arrived for more than 60 s, and otherwise reschedules itself 30 s later.
 */
package com.netease.nrtc.video.receiver;

import android.os.SystemClock;

import com.netease.nrtc.base.Trace;

final class WatchdogRunnable implements Runnable {
    WatchdogRunnable(VideoReceiver paramVideoReceiver) {
        receiver = paramVideoReceiver;
    }


    final VideoReceiver receiver;

    @Override
    public final void run(){
        // Example: last packet at 100000 ms and a check at 170000 ms give 70000 > 60000, so the
        // worker stops.
        if ((SystemClock.elapsedRealtime() - receiver.lastActivity.get() > 60000L)) {
            Trace.info(receiver.tag, receiver.getSessionId(), "worker died!");
            receiver.stopWorker();
        } else {
            synchronized (receiver.workerLock) {
                if ((receiver.handler != null)) {
                    receiver.handler.postDelayed(this, 30000L);
                }
            }
        }
    }
}
