/*
 * Runnable that delivers a snapshot result for uid to the listener, with whether it succeeded and
 * path, all fixed when the runnable was built.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$7
    implements Runnable
{

    final SessionEvents events;
    final long uid;
    final boolean success;
    final String path;

    SessionEvents$7(SessionEvents events, long uid, boolean success, String path)
    {
        this.events = events;
        this.uid = uid;
        this.success = success;
        this.path = path;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onTakeSnapshotResult(uid, success, path);
    }
}
