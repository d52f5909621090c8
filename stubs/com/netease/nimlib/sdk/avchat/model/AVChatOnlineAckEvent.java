package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

/**
 * Stand-in for the NetEase AVChat SDK's AVChatOnlineAckEvent: the call was answered on another
 * client of the same account (client type 1 Android, 2 iOS, 4 Windows, 16 Web).
 */
public class AVChatOnlineAckEvent extends AVChatCommonEvent {
    private final int clientType;

    public AVChatOnlineAckEvent(long chatId, String account, AVChatEventType event, int clientType) {
        super(chatId, account, event);
        this.clientType = clientType;
    }

    public int getClientType() {
        return clientType;
    }
}
