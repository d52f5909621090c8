package com.netease.nrtc.utility.bitrate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for NetEase NRTC's (the video engine under AVChat) BitrateManager: picks the bitrate
 * range for the resolution sent (3 bit per pixel and second as default, a quarter of that as
 * minimum) and tells the registered listeners when it changes.
 */
public final class BitrateManager {

    public interface Listener {
        void onConfigChanged(boolean bitrateChanged, boolean formatChanged, boolean levelChanged);
    }

    private static final BitrateManager instance = new BitrateManager();

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int width;
    private int height;

    public static BitrateManager getInstance() {
        return instance;
    }

    public void register(Listener listener, boolean register) {
        if (register) {
            listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    public void setResolution(int width, int height) {
        synchronized (this) {
            this.width = width;
            this.height = height;
        }
        for (Listener listener : listeners) {
            listener.onConfigChanged(true, true, false);
        }
    }

    /** The range here does not depend on the codec. */
    public void setCodecType(int codecType) {
    }

    public synchronized BitrateRange getBitrateRange() {
        int defaultBitrate = width * height * 3;
        return new BitrateRange(defaultBitrate / 4, defaultBitrate);
    }
}
