/*
 * Applies a bitrate to the native encoder on the sender thread; VideoSender.setBitrate posts it
 * and does not wait for it to run.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.VideoNative;

final class BitrateTask implements Runnable
{
    final VideoSender sender;
    final int bitrate;

    BitrateTask(VideoSender sender, int bitrate)
    {
        this.sender  = sender;
        this.bitrate = bitrate;
    }

    @Override
    public final void run() {
        VideoNative nativeApi = sender.nativeApi;
        nativeApi.setBitrate(nativeApi.handle, bitrate);
    }
}
