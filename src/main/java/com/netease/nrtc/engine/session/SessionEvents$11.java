/*
 * Runnable that calls resetState on its SessionEvents instance, with no listener check.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$11
    implements Runnable
{

    final SessionEvents events;

    SessionEvents$11(SessionEvents events)
    {
        this.events = events;
    }

    @Override
    public final void run()
    {
        events.resetState();
    }
}
