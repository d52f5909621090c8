/*
 * Runnable that reports device event 3002 with a fixed voice-send error message to the listener,
 * if one is set when it runs.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$12
    implements Runnable
{

    final SessionEvents events;

    SessionEvents$12(SessionEvents events)
    {
        this.events = events;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onDeviceEvent(3002, "start voice send error");
    }
}
