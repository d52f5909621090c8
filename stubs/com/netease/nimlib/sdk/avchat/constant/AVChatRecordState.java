package com.netease.nimlib.sdk.avchat.constant;

/**
 * Stand-in for the NetEase AVChat SDK's AVChatRecordState: how a call ended up.
 */
public enum AVChatRecordState {
    Success,
    Rejected
}
