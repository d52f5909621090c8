package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;

/**
 * Stand-in for the NetEase AVChat SDK's obfuscated call record (com.netease.nimlib.avchat.i):
 * state, start time and duration of one call.
 */
public class i {
    final b_2 data;
    private AVChatRecordState state;
    private long startTime;
    private int duration;

    i(b_2 data) {
        this.data = data;
    }

    public b_2 getData() {
        return data;
    }

    /** Success also starts the call's clock. */
    public void a(AVChatRecordState state) {
        this.state = state;
        if (state == AVChatRecordState.Success) {
            startTime = System.currentTimeMillis();
        }
    }

    public AVChatRecordState getState() {
        return state;
    }

    /** When the call started, in ms. */
    public long b() {
        return startTime;
    }

    /** The call's length, in s. */
    public void a(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "chat " + data.getChatId() + " with " + data.getAccount() + ": " + state + ", " + duration + " s";
    }
}
