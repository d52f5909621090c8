/*
 * Reports the result of CameraCapturer.switchCamera to the sender's callback. An error goes out as
 * event 11 with its text, and success as event 10 with the front flag as "true" or "false".
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.video.capture.CameraCapturer;

final class CameraSwitchListener implements CameraCapturer.CameraSwitchHandler
{
    final VideoSender sender;

    CameraSwitchListener(VideoSender sender)
    {
        this.sender = sender;
    }

    @Override
    public void onCameraSwitchError(String error)
    {
        Trace.info("VideoSender", "onCameraSwitchError :" + error);
        if (sender.callback != null) {
            // Event code 11 is also what VideoSender.switchCamera sends when no capturer exists.
            sender.callback.onCameraEvent(sender.getChannelId(),
                    11, error);
        }
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera)
    {
        Trace.info("VideoSender", "onCameraSwitchDone :front=" + isFrontCamera);
        if (sender.callback != null) {
            sender.callback.onCameraEvent(sender.getChannelId(),
                    10, Boolean.toString(isFrontCamera));
        }
    }
}
