package com.netease.nimlib.g;

import com.netease.nimlib.b.Request;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * Stand-in for the NIM SDK's obfuscated future (com.netease.nimlib.g.g) over a sent request: the
 * callback set here is the one the request's answer goes to. Raw, because the services return it
 * for results of different types.
 */
public class g<T extends Request> implements AbortableFuture {
    protected final T a;

    public g(T request) {
        a = request;
    }

    @Override
    public void setCallback(RequestCallback callback) {
        a.a(callback);
    }

    @Override
    public boolean abort() {
        a.cancel();
        return true;
    }
}
