/*
 * Runnable that acts only when the watcher's b_3 and c flags are both set. It then calls
 * access$5800, logs a background message and calls b() on each observer in f.
 */
package com.netease.nimlib.a;

/**
 * App是否在后台协助类
 */
final class a$1 implements Runnable {
    final a_2 a;

    a$1(a_2 watcher) {
        this.a = watcher;
    }

    @Override
    public final void run() {
        if (this.a.b_3 && this.a.c) {
            a_2.access$5800(this.a);
            com.netease.nimlib.i.b.b("AppForegroundWatcher", "app in background");
            for (b.a_2 observer : this.a.f) {
                // An exception from one observer is logged, and the loop carries on to the
                // remaining observers.
                try {
                    observer.b();
                } catch (Exception e) {
                    com.netease.nimlib.i.b.d("AppForegroundWatcher", "AppForegroundObserver threw exception!", e);
                }
            }
        }
    }
}
