package com.netease.nimlib.b;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the NIM SDK's obfuscated link (com.netease.nimlib.b.d) that sends requests to the
 * NetEase server. Here a sent request is answered by a post to the main looper, so its callback
 * never runs before the sending call has returned.
 */
public final class d_2 {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void a(final Request request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.deliver();
            }
        });
    }
}
