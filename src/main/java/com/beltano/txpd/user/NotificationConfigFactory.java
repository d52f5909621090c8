/*
 * Keeps the application context and the current account in static fields that every caller shares.
 * Each create call builds a new StatusBarNotificationConfig and sets none of its fields here.
 * createDefault only delegates to createDefaultConfig.
 */
package com.beltano.txpd.user;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * @explain: 云信状态栏通知的默认配置，并保存当前账号和应用上下文
 */
public class NotificationConfigFactory {
    private static Context context;
    private static String account;

    /**
     * 由Application设置
     */
    public static void setContext(Context context) {
        NotificationConfigFactory.context = context;
    }

    /**
     * Returns null until setContext has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 当前登录的云信账号
     */
    public static void setAccount(String account) {
        NotificationConfigFactory.account = account;
    }

    public static StatusBarNotificationConfig createDefaultConfig() {
        return new StatusBarNotificationConfig();
    }

    public static StatusBarNotificationConfig createDefault() {
        return createDefaultConfig();
    }
}
