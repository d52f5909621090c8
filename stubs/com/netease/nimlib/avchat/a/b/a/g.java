package com.netease.nimlib.avchat.a.b.a;

import com.netease.nimlib.b.Request;

import java.util.List;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated account/uid mapping query
 * (com.netease.nimlib.avchat.a.b.a.g), answered 200.
 */
public class g extends Request {
    private final String name;
    private final List<Long> uids;

    public g(String name, List<Long> uids) {
        this.name = name;
        this.uids = uids;
    }
}
