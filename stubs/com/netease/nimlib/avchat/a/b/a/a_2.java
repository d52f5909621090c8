package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.avchat.c;
import com.netease.nimlib.avchat.g;
import com.netease.nimlib.avchat.i;
import com.netease.nimlib.b.Request;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated accept/reject request
 * (com.netease.nimlib.avchat.a.b.a.a). The peer is waiting, so an accepted call is established
 * at once.
 */
public class a_2 extends Request {
    private final String account;
    private final byte chatType;
    private final long chatId;
    private final boolean accept;

    public a_2(String account, byte chatType, long chatId, boolean accept) {
        this.account = account;
        this.chatType = chatType;
        this.chatId = chatId;
        this.accept = accept;
    }

    @Override
    protected int answer() {
        i record = c.a(chatId);
        if (accept && record != null) {
            g.a_2.a.established(record.getData());
        }
        return 200;
    }
}
