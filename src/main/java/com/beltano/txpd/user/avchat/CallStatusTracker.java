/*
 * Process-wide holder for why the current call ended. setEndReason stores the reason, CallSession
 * reads it when ending with code 6, and clear resets it to null.
 */
package com.beltano.txpd.user.avchat;

/**
 * 记录当前通话结束的原因，CallSession 结束通话时据此提示
 */
public class CallStatusTracker {

    /**
     * 通话结束原因
     */
    public enum CallEndReason {
        PEER_BUSY
    }

    private static final CallStatusTracker instance = new CallStatusTracker();

    private CallEndReason endReason;

    public static CallStatusTracker getInstance() {
        return instance;
    }

    public void clear() {
        endReason = null;
    }

    public void setEndReason(CallEndReason endReason) {
        this.endReason = endReason;
    }

    /**
     * Package-private, so only this package reads it; null means no reason has been recorded.
     */
    CallEndReason getEndReason() {
        return endReason;
    }
}
