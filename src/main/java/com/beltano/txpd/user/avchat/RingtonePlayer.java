/*
 * Plays the ring tone for a fixed window measured from start on the elapsed-realtime clock.
 * Pausing stops the tone without extending the window, and unpausing plays only what is left of
 * it.
 */
package com.beltano.txpd.user.avchat;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;

import com.beltano.txpd.user.common.AppLog;

/**
 * 通话界面打开时的提示铃声：响铃 RING_MILLIS 毫秒。暂停后恢复时只补足剩余时间，静音后不再响。
 */
public class RingtonePlayer {
    private static final int RING_MILLIS = 3000;

    private ToneGenerator toneGenerator;
    private long ringUntil;
    private boolean paused;
    private boolean silenced;

    public RingtonePlayer(Context context) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME);
    }

    public void start(String account) {
        AppLog.debug("通话响铃: " + account);
        // The deadline is absolute. For example, a start at elapsed 10000 gives ringUntil 13000;
        // resuming at 11500 plays 1500 ms, while resuming at 13500 plays nothing.
        ringUntil = SystemClock.elapsedRealtime() + RING_MILLIS;
        play();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            toneGenerator.stopTone();
        } else {
            play();
        }
    }

    public void setSilenced(boolean silenced) {
        // Unsilencing does not call play, so once silenced the tone stays off for this player.
        this.silenced = silenced;
        if (silenced) {
            toneGenerator.stopTone();
        }
    }

    private void play() {
        long left = ringUntil - SystemClock.elapsedRealtime();
        if (!paused && !silenced && left > 0) {
            // Here left is between 1 and RING_MILLIS, so the int cast cannot overflow.
            toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE, (int) left);
        }
    }
}
