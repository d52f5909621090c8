/*
 * Forwards the camera lifecycle events of the capturer to the sender's VideoCallback. Each event
 * goes out with the current channel id, a numeric event code and a message, and nothing is
 * forwarded when no callback is set. Apart from forwarding, only the opening event changes sender
 * state.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.video.capture.CameraCapturer;

final class CameraListener implements CameraCapturer.CameraEventsHandler
{
    final VideoSender sender;

    CameraListener(VideoSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final void onCameraOpened()
    {
        if (sender.callback != null) {
            sender.callback.onCameraEvent(sender.getChannelId(), 5, "open success");
        }
    }

    @Override
    public final void onCameraError(String error)
    {
        Trace.info("VideoSender", "onCamera Error :" + error);
        if (sender.callback != null) {
            sender.callback.onCameraEvent(sender.getChannelId(), 2, error);
        }
    }

    @Override
    public final void onCameraClosed()
    {
        Trace.info("VideoSender", "onCameraClosed");
        if (sender.callback != null) {
            sender.callback.onCameraEvent(sender.getChannelId(), 4, "");
        }
    }

    @Override
    public final void onCameraFreezed(String msg)
    {
        Trace.info("VideoSender", "onCameraFreezed :" + msg);
        if (sender.callback != null) {
            sender.callback.onCameraEvent(sender.getChannelId(), 3, msg);
        }
    }

    @Override
    public final void onCameraOpening(int cameraId)
    {
        // The opening camera's id is stored under cameraIdLock so that getCameraId on other
        // threads sees it. It stays -1 until the first camera starts opening.
        synchronized (sender.cameraIdLock) {
            sender.cameraId = cameraId;
        }
        Trace.info("VideoSender", "onCameraOpening :" + cameraId);
        if (sender.callback != null) {
            sender.callback.onCameraEvent(sender.getChannelId(), 1, String.valueOf(cameraId));
        }
    }
}
