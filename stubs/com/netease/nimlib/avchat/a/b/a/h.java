package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.avchat.b_2;
import com.netease.nimlib.avchat.c;
import com.netease.nimlib.b.Request;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import java.util.ArrayList;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated call request (com.netease.nimlib.avchat.a.b.a.h):
 * opens a call to the first account and answers with its AVChatData. The callee's answer comes
 * later (AVChatManager.peerAck).
 */
public class h extends Request {
    private final ArrayList<String> accounts;
    private final byte chatType;

    public h(ArrayList<String> accounts, byte chatType, AVChatNotifyOption option) {
        this.accounts = accounts;
        this.chatType = chatType;
    }

    /** Abort. */
    public void f() {
        cancel();
    }

    @Override
    protected int answer() {
        b_2 data = new b_2(c.nextChatId(), accounts.get(0), AVChatType.typeOfValue(chatType));
        c.b(data);
        result = data;
        return 200;
    }
}
