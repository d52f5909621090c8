/*
 * Runnable that tells the listener an audio recording has completed, passing path; it does nothing
 * without a listener.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$18
    implements Runnable
{

    final SessionEvents events;
    final String path;

    SessionEvents$18(SessionEvents events, String path)
    {
        this.events = events;
        this.path = path;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onAudioRecordingCompletion(path);
    }
}
