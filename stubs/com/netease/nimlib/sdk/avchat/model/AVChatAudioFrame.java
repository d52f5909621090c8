package com.netease.nimlib.sdk.avchat.model;

/**
 * Stand-in for the NetEase AVChat SDK's AVChatAudioFrame, offered to AVChatStateObserver's frame filter. The
 * stand-in has no media, so it never offers one.
 */
public class AVChatAudioFrame {
}
