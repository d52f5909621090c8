package com.netease.nimlib.avchat;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated record saver (com.netease.nimlib.avchat.d). The
 * real SDK keeps call records as messages; the stand-in has no message store and logs them.
 */
public final class d {

    public static void a(i record) {
        com.netease.nimlib.i.b.b("AVChatRecord", record.toString());
    }
}
