/*
 * Sets up the native video layer on the sender thread while VideoSender is being constructed. It
 * initialises the layer, registers the sender and an event reporter whose listener is the sender,
 * and then records the current thread in the sender's thread checker.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.VideoEventReporter;
import com.netease.nrtc.video.VideoNative;

final class InitTask implements Runnable
{
    final VideoSender sender;

    InitTask(VideoSender sender)
    {
        this.sender = sender;
    }

    @Override
    public void run()
    {
        sender.nativeApi.init(0L);
        VideoNative nativeApi = sender.nativeApi;
        nativeApi.registerSender(nativeApi.handle, sender);
        sender.nativeApi.setEventReporter(new VideoEventReporter(sender.context, 0L, sender));
        sender.threadChecker.thread = Thread.currentThread();
    }
}
