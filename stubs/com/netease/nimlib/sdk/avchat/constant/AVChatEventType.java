package com.netease.nimlib.sdk.avchat.constant;

/**
 * Stand-in for the NetEase AVChat SDK's AVChatEventType: what the peer did.
 */
public enum AVChatEventType {
    CALLEE_ACK_AGREE,
    CALLEE_ACK_REJECT,
    CALLEE_ACK_BUSY,
    CALLEE_ONLINE_CLIENT_ACK_AGREE,
    CALLEE_ONLINE_CLIENT_ACK_REJECT,
    PEER_HANG_UP
}
