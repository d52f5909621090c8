/*
 * Resets the native render path on the sender thread; resetRender posts it only while rendering is
 * enabled.
 */
package com.netease.nrtc.video.receiver;

final class ResetTask implements Runnable
{
    final VideoSender sender;

    ResetTask(VideoSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.nativeApi.resetRender();
    }
}
