package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase NIM SDK's AbortableFuture: an InvocationFuture that can be aborted.
 */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
