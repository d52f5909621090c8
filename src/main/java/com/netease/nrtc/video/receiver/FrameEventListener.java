/*
 * Adapts jitter buffer callbacks to the receiver: each buffer event time is forwarded to the
 * receiver's listener, or dropped when no listener is set.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.JitterBuffer;

final class FrameEventListener implements JitterBuffer.Listener {
    FrameEventListener(VideoReceiver paramVideoReceiver) {
        receiver = paramVideoReceiver;
    }


    final VideoReceiver receiver;

    @Override
    public final void onBufferEvent(long time) {
        if(receiver.listener != null) {
            receiver.listener.onBufferEvent(time);
        }
    }
}
