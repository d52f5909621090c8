package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.b.Request;

import java.util.List;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated keep-calling notify request
 * (com.netease.nimlib.avchat.a.b.a.f), answered 200.
 */
public class f extends Request {
    private final List<String> accounts;
    private final byte chatType;
    private final long chatId;

    public f(List<String> accounts, byte chatType, long chatId) {
        this.accounts = accounts;
        this.chatType = chatType;
        this.chatId = chatId;
    }
}
