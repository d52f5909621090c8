/*
 * Runnable that notifies the listener that the video capturer stopped, if a listener is set when
 * it runs.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$9
    implements Runnable
{

    final SessionEvents events;

    SessionEvents$9(SessionEvents events)
    {
        this.events = events;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onVideoCapturerStopped();
    }
}
