package com.netease.nimlib.avchat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated call record lookup (com.netease.nimlib.avchat.c),
 * in memory.
 */
public final class c {
    private static final Map<Long, i> records = new HashMap<Long, i>();
    private static long lastChatId = 0;

    /** The record of a call, null for an unknown one. */
    public static synchronized i a(long chatId) {
        return records.get(chatId);
    }

    /** Starts the record of a new call. */
    public static synchronized i b(b_2 data) {
        i record = new i(data);
        records.put(data.getChatId(), record);
        return record;
    }

    public static synchronized long nextChatId() {
        return ++lastChatId;
    }
}
