/*
 * Runnable that forwards a low storage space warning with the captured space value to the
 * listener, if one is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$16
    implements Runnable
{

    final SessionEvents events;
    final long space;

    SessionEvents$16(SessionEvents events, long space)
    {
        this.events = events;
        this.space = space;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onLowStorageSpaceWarning(space);
    }
}
