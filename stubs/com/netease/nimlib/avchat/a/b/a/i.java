package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.b.Request;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated net-detect upload request
 * (com.netease.nimlib.avchat.a.b.a.i), answered 200.
 */
public class i extends Request {
    private final String detectResult;

    public i(String result) {
        this.detectResult = result;
    }
}
