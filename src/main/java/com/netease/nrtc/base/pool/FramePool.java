/*
 * Keeps a bounded pool of reusable VideoFrame objects, sorted by buffer capacity, so a caller can
 * hand frames back and later get one large enough without a new allocation. acquire takes the
 * smallest pooled frame that fits, or builds a fresh one. release and releaseAll insert frames in
 * sorted order and then evict while the limits are exceeded. The list and the running byte total
 * are shared state, guarded by the pool's monitor.
 */
package com.netease.nrtc.base.pool;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.sdk.common.VideoFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class FramePool
{
    private List frames = new ArrayList(64);
    private int maxFrames = 30;
    private int maxBytes = 0;
    /**
     * Sum of the capacities of the pooled frames; every insertion and removal adjusts it, and the
     * eviction check depends on it staying exact.
     */
    private int bytes;
    private Class elementType;

    // Orders frames by buffer capacity, smallest first.
    protected static final Comparator comparator = new Comparator()
    {
        @Override
        public final int compare(Object left, Object right)
        {
            VideoFrame first = (VideoFrame)left;
            VideoFrame second = (VideoFrame)right;
            return first.data.capacity() - second.data.capacity();
        }
    };

    /**
     * elementType must be VideoFrame or a subclass with a no-argument constructor that acquire can
     * call reflectively; maxBytes caps both a single frame and the pool total.
     */
    public FramePool(Class elementType, int maxBytes)
    {
        this.maxBytes = maxBytes;
        this.elementType = elementType;
        if (!VideoFrame.class.isAssignableFrom(elementType))
            throw new IllegalArgumentException("The element type error");
    }

    private boolean addFrame(VideoFrame videoframe)
    {
        // Rejects null, a frame larger than the whole budget, and a frame already pooled (by
        // equals), returning false with no change.
        if (videoframe == null || videoframe.data.capacity() > maxBytes || frames.contains(videoframe))
            return false;
        int i = Collections.binarySearch(frames, videoframe, comparator);
        if (i < 0)
            i = -i - 1;
        frames.add(i, videoframe);
        bytes = bytes + videoframe.data.capacity();
        // Evict the smallest frames until the pool is back within its limits.
        do
        {
            if (bytes <= maxBytes && frames.size() <= maxFrames)
                return true;
            // Example: with maxBytes 1000 and pooled capacities 300 and 400, releasing 500 brings
            // the total to 1200, so the 300 frame is dropped and 900 remains.
            videoframe = (VideoFrame)frames.remove(0);
            bytes = bytes - videoframe.data.capacity();
        } while (true);
    }

    public final synchronized VideoFrame acquire(Integer size)
    {
        VideoFrame videoframe;
        for (int i = 0; i < frames.size(); i++)
        {
            videoframe = (VideoFrame)frames.get(i);
            // The list is sorted ascending, so the first match is the smallest frame that fits;
            // size must be non-null because it is unboxed.
            if (videoframe.data.capacity() >= size.intValue())
            {
                bytes = bytes - videoframe.data.capacity();
                frames.remove(i);
                return videoframe;
            }
        }
        try
        {
            Trace.info("FramePool", (new StringBuilder("new instance, size ")).append(size).toString());
            videoframe = (VideoFrame)elementType.newInstance();
            videoframe.data = ByteBuffer.allocateDirect(size.intValue());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            videoframe = null;
        }
        return videoframe;
    }

    public final synchronized void clear()
    {
        frames.clear();
        bytes = 0;
    }

    public final synchronized boolean release(VideoFrame videoframe)
    {
        return addFrame(videoframe);
    }

    // VideoReceiver's names for acquire and release.
    public final VideoFrame obtain(Integer size) { return acquire(size); }
    public final boolean recycle(VideoFrame videoframe) { return release(videoframe); }

    public final synchronized boolean releaseAll(List list)
    {
        VideoFrame videoframe;
        // Each element goes through addFrame, so rejection and eviction apply frame by frame; the
        // method returns true whatever happened.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); addFrame(videoframe))
            videoframe = (VideoFrame)iterator.next();

        return true;
    }
}
