package com.netease.nimlib.avchat;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated result of a keep-calling notify
 * (com.netease.nimlib.avchat.f). Nothing reads it.
 */
public class f {
}
