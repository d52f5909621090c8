/*
 * Runnable that reports a connection type change to the SessionEvents listener, doing nothing if
 * no listener is set when it runs.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$10
    implements Runnable
{

    final SessionEvents events;
    final int type;

    SessionEvents$10(SessionEvents events, int type)
    {
        this.events = events;
        this.type = type;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onConnectionTypeChanged(type);
    }
}
