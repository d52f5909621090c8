package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.b.Request;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated hang-up request
 * (com.netease.nimlib.avchat.a.b.a.d), answered 200.
 */
public class d extends Request {
    private final long chatId;

    public d(long chatId) {
        this.chatId = chatId;
    }
}
