package com.netease.nimlib.g;

import com.netease.nimlib.sdk.RequestCallback;

/**
 * Stand-in for the NIM SDK's obfuscated service base (com.netease.nimlib.g.i). The caller sets the
 * callback of the next call with setCallback; the service hands it to the request it sends
 * (request.a(this.b())).
 */
public abstract class i {
    private RequestCallback callback;

    public final void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /** The callback for the call in progress; it is used once. */
    protected final RequestCallback b() {
        RequestCallback current = callback;
        callback = null;
        return current;
    }
}
