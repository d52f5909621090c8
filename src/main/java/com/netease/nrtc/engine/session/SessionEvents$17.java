/*
 * Runnable that tells the listener an audio and video recording for id has completed, passing
 * path, and does nothing without a listener.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$17
    implements Runnable
{

    final SessionEvents events;
    final long id;
    final String path;

    SessionEvents$17(SessionEvents events, long id, String path)
    {
        this.events = events;
        this.id = id;
        this.path = path;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onAVRecordingCompletion(id, path);
    }
}
