package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated AVChatData implementation
 * (com.netease.nimlib.avchat.b): one call with the peer's account.
 */
public class b_2 implements AVChatData {
    private final long chatId;
    private final String account;
    private final AVChatType chatType;

    public b_2(long chatId, String account, AVChatType chatType) {
        this.chatId = chatId;
        this.account = account;
        this.chatType = chatType;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public AVChatType getChatType() {
        return chatType;
    }

    @Override
    public long getChatId() {
        return chatId;
    }

    /** The accounts a request about this call goes to. */
    public List<String> a() {
        return Collections.singletonList(account);
    }
}
