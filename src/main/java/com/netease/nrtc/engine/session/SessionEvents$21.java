/*
 * Runnable that reports a user's video state only when a listener is set and rtcConfig.rtcMode
 * equals 2; the listener receives the negation of mute.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$21
    implements Runnable
{

    final SessionEvents events;
    final long uid;
    final boolean mute;

    SessionEvents$21(SessionEvents events, long uid, boolean mute)
    {
        this.events = events;
        this.uid = uid;
        this.mute = mute;
    }

    @Override
    public final void run()
    {
        if (events.listener != null && events.rtcConfig.rtcMode == 2)
            events.listener.onUserMuteVideo(uid, !mute);
    }
}
