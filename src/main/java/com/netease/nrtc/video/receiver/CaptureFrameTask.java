/*
 * Carries one captured frame from the capture callback to the sender thread. CapturerListener
 * copies the pixels into a pooled buffer slot and posts this task. run then passes the slot index
 * and format to VideoSender.processFrame, which releases the slot when it is done.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.capture.CaptureFormat;

final class CaptureFrameTask implements Runnable
{
    private final CapturerListener owner;
    private final int bufferIndex;
    private final int dataLen;
    private final int width;
    private final int height;
    private final int format;
    /**
     * Holds the framerate range of the capture format, not a pixel size. processFrame compares it
     * with the previous range to decide whether the target framerate must be refreshed.
     */
    private final CaptureFormat.FramerateRange cropSize;
    private final int rotation;
    private final boolean mirrored;
    private final long timestamp;

    CaptureFrameTask(CapturerListener owner, int bufferIndex, int dataLen, int width, int height,
                     int format, CaptureFormat.FramerateRange cropSize,
                     int rotation, boolean mirrored, long timestamp) {
        this.owner       = owner;
        this.bufferIndex = bufferIndex;
        this.dataLen     = dataLen;
        this.width       = width;
        this.height      = height;
        this.format      = format;
        this.cropSize    = cropSize;
        this.rotation    = rotation;
        this.mirrored    = mirrored;
        this.timestamp   = timestamp;
    }

    @Override
    public final void run() {
        owner.sender.processFrame(bufferIndex, dataLen, width, height, format,
                cropSize, rotation, mirrored, timestamp);
    }
}
