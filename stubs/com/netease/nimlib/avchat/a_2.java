package com.netease.nimlib.avchat;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated channel info (com.netease.nimlib.avchat.a), the
 * result of createChannelByName. Nothing reads it.
 */
public class a_2 {
}
