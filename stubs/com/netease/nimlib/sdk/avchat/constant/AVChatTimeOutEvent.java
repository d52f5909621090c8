package com.netease.nimlib.sdk.avchat.constant;

/**
 * Stand-in for the NetEase AVChat SDK's AVChatTimeOutEvent: which wait ran out.
 */
public enum AVChatTimeOutEvent {
    NET_BROKEN_TIMEOUT,
    INCOMING_TIMEOUT
}
