/*
 * Carries a session event from notifySessionEvent onto the worker thread. The long, flag and
 * string values go unchanged and in that order to the listener's onSessionEvent, and nothing
 * happens when no listener is set.
 */
package com.netease.nrtc.video.receiver;

final class SessionEventRunnable implements Runnable {
    SessionEventRunnable(VideoReceiver paramVideoReceiver, long paramLong, boolean paramBoolean, String paramString) {
        receiver = paramVideoReceiver;
        time = paramLong;
        flag = paramBoolean;
        text = paramString;
    }

    final VideoReceiver receiver;

    final long time;

    final boolean flag;

    final String text;

    @Override
    public final void run() {
        if(receiver.listener != null) {
            receiver.listener.onSessionEvent(time, flag, text);
        }
    }

}
