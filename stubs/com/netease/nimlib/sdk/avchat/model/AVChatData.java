package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.io.Serializable;

/**
 * Stand-in for the NetEase AVChat SDK's AVChatData: one call, with the peer's account.
 */
public interface AVChatData extends Serializable {
    String getAccount();

    AVChatType getChatType();

    long getChatId();
}
