/*
 * Writes debug messages to the Android log under one fixed tag, behind a static on/off switch, and
 * keeps the first non-null Context handed to setContext.
 */
package com.beltano.txpd.user.common;

import android.content.Context;
import android.util.Log;

public class AppLog {

    private static Context context;

    private static String tag = "output";

    private static boolean enabled = true;

    /**
     * 初始化Context
     *
     * @param context 上下文
     */
    public static void setContext(Context context) {
        // Only the first non-null Context is kept; later calls leave it unchanged.
        if (AppLog.context == null) {
            AppLog.context = context;
        }
    }

    /**
     * 输出debug
     *
     * @param info 信息
     */
    public static void debug(String info) {
        try {
            if (enabled) {
                Log.d(tag, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
