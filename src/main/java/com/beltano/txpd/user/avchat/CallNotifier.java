/*
 * Singleton that shows or removes one ongoing "正在通话" notification for the current call. init must
 * run first to give it a context and the peer account; until then setEnabled returns without doing
 * anything. Showing and cancelling use the same fixed NOTIFICATION_ID, so a second notify replaces
 * the first instead of adding another.
 */
package com.beltano.txpd.user.avchat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通话进行中时在通知栏显示“正在通话”
 */
public class CallNotifier {
    private static final CallNotifier instance = new CallNotifier();
    private static final int NOTIFICATION_ID = 9001;
    private static final String CHANNEL_ID = "avchat";

    private Context context;
    private String account;

    public static CallNotifier getInstance() {
        return instance;
    }

    /**
     * CallSession sets the context and the peer account before enabling.
     */
    void init(Context context, String account) {
        // Keeps the application context rather than the caller's, because the singleton outlives
        // any one screen.
        this.context = context.getApplicationContext();
        this.account = account;
    }

    public void setEnabled(boolean enabled) {
        // Nothing to show or cancel before a call has been set up.
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!enabled) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        // API 26 and later need a channel. Creating a channel whose id already exists does
        // nothing, so doing it on every call is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通话", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Marked ongoing, so the user cannot swipe it away; only setEnabled(false) removes it.
        builder.setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle("正在通话")
                .setContentText(account)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
