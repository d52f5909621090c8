/*
 * Adapts NetworkMonitor to SessionEvents: each network type change the monitor reports goes to
 * SessionEvents.handleConnectionType with the same integer.
 */
package com.netease.nrtc.engine.session;

import android.content.Context;
import android.os.Handler;

import com.netease.nrtc.utility.NetworkMonitor;

final class SessionEvents$1 extends NetworkMonitor
{

    final SessionEvents events;

    SessionEvents$1(SessionEvents events, Context context, Handler handler)
    {
        super(context, handler);
        this.events = events;
    }

    @Override
    public final void onNetworkTypeChanged(int i)
    {
        SessionEvents.handleConnectionType(events, i);
    }
}
