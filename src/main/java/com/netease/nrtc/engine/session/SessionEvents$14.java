/*
 * Runnable that reports speaker levels; speakerIds and speakerVolumes are read from SessionEvents
 * when it runs, not when it was created, so they carry whatever those fields hold then.
 */
package com.netease.nrtc.engine.session;

final class SessionEvents$14
    implements Runnable
{

    final SessionEvents events;
    final int id;
    final int level;

    SessionEvents$14(SessionEvents events, int id, int level)
    {
        this.events = events;
        this.id = id;
        this.level = level;
    }

    @Override
    public final void run()
    {
        if (events.listener != null)
            events.listener.onReportSpeaker(id, events.speakerIds, events.speakerVolumes, level);
    }
}
