/*
 * Runs VideoSender.refreshFramerate on the sender thread, where its thread check expects it to
 * run. setVideoProfile posts it when the capture fps changes.
 */
package com.netease.nrtc.video.receiver;

final class FramerateTask implements Runnable
{
    final VideoSender sender;

    FramerateTask(VideoSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.refreshFramerate();
    }
}
