/*
 * Handles capture callbacks for the sender. Start and stop update the sender's capturing flag and
 * are passed on to the callback. Each frame is copied into one of the sender's two pooled buffers
 * and queued to the sender thread. The frame and drop counters it updates feed
 * VideoSender.updateStatistics.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.video.capture.CaptureFormat;
import com.netease.nrtc.video.capture.CapturerObserver;

import java.nio.ByteBuffer;

final class CapturerListener implements CapturerObserver
{
    final VideoSender sender;

    CapturerListener(VideoSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final void onCapturerStopped()
    {
        sender.capturing.set(false);
        Trace.info("VideoSender", "onCapturerStopped");
        if (sender.callback != null) {
            sender.callback.onCapturerStopped();
        }
    }

    @Override
    public final void onCapturerStarted(boolean success)
    {
        sender.capturing.set(success);
        Trace.info("VideoSender", "onCapturerStarted -> " + success);
        if (sender.callback != null) {
            sender.callback.onCapturerStarted(success);
        }
    }

    @Override
    public final void onFrameCaptured(ByteBuffer origin, int dataLen, CaptureFormat outFormat,
                                      int rotation, boolean mirrored, long timestamp)
    {
        synchronized (sender.statsLock) {
            sender.cameraFrameCount++;
        }
        // A result of -1 means both pooled buffers are still held by queued or running frames, so
        // this frame is counted as dropped and skipped.
        int pos = sender.acquireFrameBuffer();
        if (pos != -1) {
            ByteBuffer buffer = sender.frameBuffers[pos];
            // A slot's buffer is reallocated only when it is missing or smaller than dataLen. It
            // therefore grows to the largest frame seen and is reused after that.
            if (buffer == null || buffer.capacity() < dataLen) {
                buffer = ByteBuffer.allocateDirect(dataLen);
                sender.frameBuffers[pos] = buffer;
            }
            // Both positions are reset to 0 so the whole source is copied to the start of the
            // slot, which is where processFrame reads it.
            origin.position(0);
            buffer.position(0);
            buffer.put(origin);
            if (!sender.postTask(new CaptureFrameTask(this,
                    pos, dataLen, outFormat.width, outFormat.height,
                    outFormat.imageFormat, outFormat.framerate, rotation, mirrored, timestamp))) {
                // When the handler is gone after dispose, the task never runs, so the slot is
                // returned here instead of by processFrame.
                sender.releaseFrameBuffer(pos);
            }
            sender.updateStatistics();
        } else {
            synchronized (sender.statsLock) {
                sender.dropByBufferCount++;
            }
        }
    }
}
