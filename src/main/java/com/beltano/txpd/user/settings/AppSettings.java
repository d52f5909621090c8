/*
 * Keeps the logged-in IM account and the notification settings in static fields for the process,
 * in two nested holders. Each holder has alias methods that forward to one primary accessor per
 * field.
 */
package com.beltano.txpd.user.settings;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * @explain: 云信账号与通知设置，进程内各界面共用
 */
public class AppSettings {

    /**
     * 登录成功后的账号和token
     */
    public static class AccountStore {
        private static String account;
        private static String token;

        public static void setAccount(String account) {
            AccountStore.account = account;
        }

        public static void setToken(String token) {
            AccountStore.token = token;
        }

        /**
         * Writes the same field as setToken, so whichever of the two is called last wins.
         */
        public static void setPassword(String password) {
            setToken(password);
        }
    }

    /**
     * 通知开关与状态栏通知配置
     */
    public static class NotificationCache {
        /**
         * Notifications start enabled; statusBarConfig stays null until saveStatusBarConfig or
         * setConfig is called.
         */
        private static boolean notificationToggle = true;
        private static StatusBarNotificationConfig statusBarConfig;

        public static boolean getNotificationToggle() {
            return notificationToggle;
        }

        public static void setNotificationToggle(boolean toggle) {
            notificationToggle = toggle;
        }

        public static boolean isNotificationEnabled() {
            return getNotificationToggle();
        }

        public static StatusBarNotificationConfig getStatusBarConfig() {
            return statusBarConfig;
        }

        public static StatusBarNotificationConfig getConfig() {
            return getStatusBarConfig();
        }

        /**
         * setConfig forwards here, and getConfig and getStatusBarConfig both read this field.
         */
        public static void saveStatusBarConfig(StatusBarNotificationConfig config) {
            statusBarConfig = config;
        }

        public static void setConfig(StatusBarNotificationConfig config) {
            saveStatusBarConfig(config);
        }
    }
}
