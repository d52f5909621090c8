package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.b.Request;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated join-channel request
 * (com.netease.nimlib.avchat.a.b.a.e). The app joins no named channel; it is answered 200.
 */
public class e extends Request {
    private final String channelName;
    private final boolean unidirectional;

    public e(String channelName, boolean unidirectional) {
        this.channelName = channelName;
        this.unidirectional = unidirectional;
    }

    /** Abort. */
    public void d() {
        cancel();
    }
}
