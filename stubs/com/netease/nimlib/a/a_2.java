package com.netease.nimlib.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NIM SDK's obfuscated AppForegroundWatcher (com.netease.nimlib.a.a), on the
 * Application's activity callbacks. When no activity has been resumed for 500 ms after a pause, the
 * tree's a$1 marks the app as in the background, logs it and tells the observers in f.
 */
public final class a_2 implements Application.ActivityLifecycleCallbacks {
    /** The app is in the foreground. */
    boolean b_3;
    /** The last activity was paused and none has been resumed since. */
    boolean c;
    final List<b.a_2> f = new CopyOnWriteArrayList<b.a_2>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable check;

    /** Starts watching the app's activities. */
    public static void a(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new a_2());
    }

    static void access$5800(a_2 watcher) {
        watcher.b_3 = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        c = false;
        b_3 = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        c = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        check = new a$1(this);
        handler.postDelayed(check, 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
