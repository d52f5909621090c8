package com.netease.nimlib.avchat.a.a.a;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.avchat.b_2;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated incoming-call notification handler
 * (com.netease.nimlib.avchat.a.a.a.d): it passes the call to the observers on the main thread
 * (the tree's d$1).
 */
public final class d {

    public void a(b_2 chatData) {
        new Handler(Looper.getMainLooper()).post(new d$1(this, chatData));
    }
}
