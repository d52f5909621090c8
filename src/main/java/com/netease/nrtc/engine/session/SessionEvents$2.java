/*
 * Runnable that passes the captured time to the listener's onFirstVideoFrameAvailable callback,
 * skipping it when no listener is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$2
    implements Runnable
{

    final SessionEvents events;
    final long time;

    SessionEvents$2(SessionEvents events, long time)
    {
        this.events = events;
        this.time = time;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onFirstVideoFrameAvailable(time);
    }
}
