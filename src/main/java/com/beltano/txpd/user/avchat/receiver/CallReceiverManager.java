/*
 * Broadcast receiver that turns phone-state broadcasts into integer call states and pushes each
 * one to every registered observer. Observers are registered through the singleton. The list is
 * static, so a receiver instance created by the system for a broadcast reaches the same observers.
 */
package com.beltano.txpd.user.avchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听手机来电（android.intent.action.PHONE_STATE）：电话响铃或接通时通知观察者，通话界面据此结束音视频通话。
 * 观察者的值为 TelephonyManager.CALL_STATE_RINGING 或 CALL_STATE_OFFHOOK。
 */
public class CallReceiverManager extends BroadcastReceiver {
    private static final CallReceiverManager instance = new CallReceiverManager();
    /**
     * Static, so the receiver instance the system creates reaches the observers too.
     */
    private static final List<Observer<Integer>> observers = new CopyOnWriteArrayList<>();

    public static CallReceiverManager getInstance() {
        return instance;
    }

    public void observeReceiver(Observer<Integer> observer, boolean register) {
        if (register) {
            // Adding the same observer twice means it is notified twice, and remove drops one
            // occurrence.
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For example, EXTRA_STATE_RINGING becomes CALL_STATE_RINGING. IDLE, a missing extra or
        // any other value returns without notifying anyone.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int callState;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callState = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else {
            return;
        }
        // The copy-on-write list lets an observer unregister itself inside onEvent without
        // breaking this loop, which iterates over the list as it was when the loop began.
        for (Observer<Integer> observer : observers) {
            observer.onEvent(callState);
        }
    }
}
