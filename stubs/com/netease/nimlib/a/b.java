package com.netease.nimlib.a;

/**
 * Stand-in for the NIM SDK's obfuscated foreground-watcher types (com.netease.nimlib.a.b); only
 * its nested observer is used.
 */
public final class b {

    /** Told when the app has gone to the background. */
    public interface a_2 {
        void b();
    }
}
