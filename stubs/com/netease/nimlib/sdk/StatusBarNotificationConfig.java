package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase NIM SDK's StatusBarNotificationConfig: how new-message notifications
 * look. The stand-in shows no notifications, so it has no settings; NIMClient only keeps it.
 */
public class StatusBarNotificationConfig {
}
