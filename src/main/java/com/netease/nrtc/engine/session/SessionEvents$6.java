/*
 * Runnable that passes a user's new video frame width, height and rotation, all fixed at
 * construction, to the listener's resolution callback, skipping it when no listener is set.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$6
    implements Runnable
{

    final SessionEvents events;
    final long uid;
    final int width;
    final int height;
    final int rotation;

    SessionEvents$6(SessionEvents events, long uid, int width, int height, int rotation)
    {
        this.events = events;
        this.uid = uid;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onVideoFrameResolutionChanged(uid, width, height, rotation);
    }
}
