package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AVChat SDK's AVChatNotifyOption: push options of an outgoing call. The
 * stand-in sends no push, so it has none.
 */
public class AVChatNotifyOption {
}
