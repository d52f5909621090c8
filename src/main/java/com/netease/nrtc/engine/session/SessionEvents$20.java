/*
 * Runnable that reports a user's audio mute state to the listener, passing uid and mute unchanged
 * when a listener is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$20
    implements Runnable
{

    final SessionEvents events;
    final long uid;
    final boolean mute;

    SessionEvents$20(SessionEvents events, long uid, boolean mute)
    {
        this.events = events;
        this.uid = uid;
        this.mute = mute;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onUserMuteAudio(uid, mute);
    }
}
