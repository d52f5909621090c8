/*
 * Runnable that tells the listener the first video frame for uid was rendered, if a listener is
 * set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$5
    implements Runnable
{

    final SessionEvents events;
    final long uid;

    SessionEvents$5(SessionEvents events, long uid)
    {
        this.events = events;
        this.uid = uid;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onFirstVideoFrameRendered(uid);
    }
}
