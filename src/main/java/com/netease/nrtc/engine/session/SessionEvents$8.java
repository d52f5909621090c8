/*
 * Runnable that tells the listener whether the video capturer started, passing started as given
 * when a listener is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$8
    implements Runnable
{

    final SessionEvents events;
    final boolean started;

    SessionEvents$8(SessionEvents events, boolean started)
    {
        this.events = events;
        this.started = started;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onVideoCapturerStarted(started);
    }
}
