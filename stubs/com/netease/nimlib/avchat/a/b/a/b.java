package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.b.Request;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated control-command request
 * (com.netease.nimlib.avchat.a.b.a.b), answered 200.
 */
public class b extends Request {
    private final long chatId;
    private final byte command;

    public b(long chatId, byte command) {
        this.chatId = chatId;
        this.command = command;
    }
}
