package com.netease.nimlib.i;

import android.util.Log;

/**
 * Stand-in for the NIM SDK's obfuscated logger (com.netease.nimlib.i.b), on android.util.Log.
 */
public final class b {
    /** info */
    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** debug */
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** error with its exception */
    public static void d(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
