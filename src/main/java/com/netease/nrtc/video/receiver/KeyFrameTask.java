/*
 * Asks the native encoder for a key frame on the sender thread; requestKeyFrame posts it without
 * waiting.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.VideoNative;

final class KeyFrameTask implements Runnable
{
    final VideoSender sender;

    KeyFrameTask(VideoSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final void run() {
        VideoNative nativeApi = sender.nativeApi;
        nativeApi.requestKeyFrame(nativeApi.handle);
    }
}
