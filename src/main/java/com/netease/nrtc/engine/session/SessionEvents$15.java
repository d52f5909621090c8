/*
 * Runnable that passes an audio mixing event to the listener after converting code with
 * SessionEvents.toAudioMixingEventCode, if a listener is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$15
    implements Runnable
{

    final SessionEvents events;
    final int code;

    SessionEvents$15(SessionEvents events, int code)
    {
        this.events = events;
        this.code = code;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onAudioMixingEvent(SessionEvents.toAudioMixingEventCode(code));
    }
}
