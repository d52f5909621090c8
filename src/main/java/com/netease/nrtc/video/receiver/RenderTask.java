/*
 * Installs or removes the native renderer for local preview on the sender thread; setupLocalRender
 * runs it and waits for it. A null render tears everything down. Otherwise the sender's current
 * videoRender is wrapped in a fresh NativeVideoRenderer.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;

final class RenderTask implements Runnable
{
    final VideoSender sender;
    final IVideoRender render;

    RenderTask(VideoSender sender, IVideoRender render)
    {
        this.sender = sender;
        this.render = render;
    }

    @Override
    public final void run() {
        synchronized (sender.renderLock) {
            // The task's own render is used only for this null test. The renderer installed below
            // is the sender's videoRender, which setupLocalRender has already assigned.
            if (render == null) {
                sender.nativeApi.setRenderer(0L);
                if (sender.videoRender != null) {
                    sender.videoRender.release();
                    sender.videoRender = null;
                }
                if (sender.nativeRenderer != null) {
                    sender.nativeRenderer.dispose();
                    sender.nativeRenderer = null;
                }
            }
            if (sender.videoRender != null) {
                // The native side is switched to the new handle before the previous renderer is
                // disposed.
                NativeVideoRenderer previous = sender.nativeRenderer;
                sender.nativeRenderer = new NativeVideoRenderer(sender.videoRender);
                sender.nativeApi.setRenderer(sender.nativeRenderer.handle);
                if (previous != null) {
                    previous.dispose();
                }
            }
        }
    }
}
