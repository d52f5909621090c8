/*
 * Tears down the native layer on the sender thread during dispose, setting the renderer handle to
 * 0 before the release.
 */
package com.netease.nrtc.video.receiver;

final class ReleaseTask implements Runnable
{
    final VideoSender sender;

    ReleaseTask(VideoSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.nativeApi.setRenderer(0L);
        sender.nativeApi.release();
    }
}
