/*
 * Runnable that converts code with SessionEvents.toVoiceDeviceEventCode and reports it, with
 * message, as a device event to the listener when one is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$13
    implements Runnable
{

    final SessionEvents events;
    final int code;
    final String message;

    SessionEvents$13(SessionEvents events, int code, String message)
    {
        this.events = events;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onDeviceEvent(SessionEvents.toVoiceDeviceEventCode(code), message);
    }
}
