package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceImpl;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceImpl;

/**
 * Stand-in for the NetEase NIM SDK's NIMClient: hands out the services. The notification switch
 * and status bar config are only kept; the stand-in shows no notifications.
 */
public class NIMClient {
    private static final AuthServiceImpl authService = new AuthServiceImpl();
    private static final FriendServiceImpl friendService = new FriendServiceImpl();
    private static final UserServiceImpl userService = new UserServiceImpl();

    private static boolean notificationEnabled;
    private static StatusBarNotificationConfig notificationConfig;

    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class || clazz == AuthServiceObserver.class) {
            return clazz.cast(authService);
        }
        if (clazz == FriendService.class) {
            return clazz.cast(friendService);
        }
        if (clazz == UserService.class) {
            return clazz.cast(userService);
        }
        // Any other service class throws here, while the NIM SDK also serves others, such as
        // MsgService.
        throw new IllegalArgumentException("no stand-in service " + clazz.getName());
    }

    /**
     * Only stored here, whereas the NIM SDK turns status bar notifications for new messages on or
     * off with it.
     */
    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }
}
