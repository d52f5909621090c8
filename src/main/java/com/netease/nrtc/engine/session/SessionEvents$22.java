/*
 * Runnable that reports a user switching call type: type 2 goes to onUserSwitchToVideo and any
 * other value goes to onUserSwitchToAudio, both with uid.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$22
    implements Runnable
{

    final SessionEvents events;
    final int type;
    final long uid;

    SessionEvents$22(SessionEvents events, int type, long uid)
    {
        this.events = events;
        this.type = type;
        this.uid = uid;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            if (type == 2)
                events.listener.onUserSwitchToVideo(uid);
            else
                events.listener.onUserSwitchToAudio(uid);
    }
}
