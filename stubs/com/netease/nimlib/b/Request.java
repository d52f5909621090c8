package com.netease.nimlib.b;

import com.netease.nimlib.sdk.RequestCallback;

/**
 * Stand-in for the NIM SDK's internal request base (what its link sends to the NetEase server).
 * The stand-in has no server: each request answers itself in answer(), which the link
 * (d_2) runs on the main thread after the call that sent it has returned.
 */
public class Request {
    private RequestCallback callback;
    private boolean cancelled;
    /** Passed to onSuccess when answer() returns 200. */
    protected Object result;

    /** The callback that gets this request's outcome. */
    public final void a(RequestCallback callback) {
        this.callback = callback;
    }

    /** A cancelled request is neither answered nor called back. */
    public final void cancel() {
        cancelled = true;
    }

    /** The far side's answer: 200 or a failure code. */
    protected int answer() {
        return 200;
    }

    final void deliver() {
        if (cancelled) {
            return;
        }
        int code = answer();
        if (callback == null) {
            return;
        }
        if (code == 200) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }
}
