/*
 * Runnable that forwards a user's reported video frame rate, as uid and fps, to the listener when
 * one is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$4
    implements Runnable
{

    final SessionEvents events;
    final long uid;
    final int fps;

    SessionEvents$4(SessionEvents events, long uid, int fps)
    {
        this.events = events;
        this.uid = uid;
        this.fps = fps;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onVideoFpsReported(uid, fps);
    }
}
