package com.netease.nrtc.utility;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) NetworkMonitor: subclasses hear
 * network type changes. The stand-in watches no network, so it reports none.
 */
public abstract class NetworkMonitor {
    protected final Context context;
    protected final Handler handler;

    public NetworkMonitor(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public abstract void onNetworkTypeChanged(int type);
}
