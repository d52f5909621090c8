/*
 * Runnable that reports device event 3002 with the same fixed voice-send error message as
 * SessionEvents$12, when a listener is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$19
    implements Runnable
{

    final SessionEvents events;

    SessionEvents$19(SessionEvents events)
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
