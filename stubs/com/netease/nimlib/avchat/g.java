package com.netease.nimlib.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nrtc.base.thread.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated observer registry (com.netease.nimlib.avchat.g,
 * its instance held in g.a_2.a). AVChatManager registers the app's observers here; events reach
 * them on the main thread.
 */
public final class g {

    public static final class a_2 {
        public static final g a = new g();
    }

    public final List<AVChatStateObserver> state = new CopyOnWriteArrayList<AVChatStateObserver>();
    public final List<Observer> incomingCall = new CopyOnWriteArrayList<Observer>();
    public final List<Observer> calleeAck = new CopyOnWriteArrayList<Observer>();
    public final List<Observer> control = new CopyOnWriteArrayList<Observer>();
    public final List<Observer> hangUp = new CopyOnWriteArrayList<Observer>();
    public final List<Observer> onlineAck = new CopyOnWriteArrayList<Observer>();
    public final List<Observer> timeout = new CopyOnWriteArrayList<Observer>();

    public static <T> void register(List<T> observers, T observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** An incoming call; runs on the main thread. */
    public void a(b_2 data) {
        for (Observer observer : incomingCall) {
            observer.onEvent(data);
        }
    }

    /** Both sides are in the call: joined, peer joined, established; on the main thread. */
    public void established(final b_2 data) {
        ThreadUtils.postOrRun(new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserver observer : state) {
                    observer.onJoinedChannel(200, String.valueOf(data.getChatId()), AuthServiceImpl.account());
                    observer.onUserJoined(data.getAccount());
                    observer.onCallEstablished();
                }
            }
        });
    }

    /** Hands an event to the observers on the main thread, at once when already there. */
    public void notify(final List<Observer> observers, final Object event) {
        ThreadUtils.postOrRun(new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
                for (Observer observer : observers) {
                    observer.onEvent(event);
                }
            }
        });
    }
}
