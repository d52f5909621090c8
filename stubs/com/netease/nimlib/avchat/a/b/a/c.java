package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.b.Request;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated create-channel request
 * (com.netease.nimlib.avchat.a.b.a.c), answered 200.
 */
public class c extends Request {
    private final String channelName;
    private final String password;

    public c(String channelName, String password) {
        this.channelName = channelName;
        this.password = password;
    }
}
