/*
 * Runnable that reports a device event to the listener, converting code with
 * SessionEvents.toDeviceEventCode and passing message unchanged.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$3
    implements Runnable
{

    final SessionEvents events;
    final int code;
    final String message;

    SessionEvents$3(SessionEvents events, int code, String message)
    {
        this.events = events;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onDeviceEvent(SessionEvents.toDeviceEventCode(code), message);
    }
}
