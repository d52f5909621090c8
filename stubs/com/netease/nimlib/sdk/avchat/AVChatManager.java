package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.avchat.AVChatService;
import com.netease.nimlib.avchat.a.a.a.d;
import com.netease.nimlib.avchat.a.d.a_2;
import com.netease.nimlib.avchat.b_2;
import com.netease.nimlib.avchat.c;
import com.netease.nimlib.avchat.g;
import com.netease.nimlib.avchat.i;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;

/**
 * Stand-in for the NetEase AVChat SDK's AVChatManager: the app's calls go through the tree's
 * AVChatService implementation (com.netease.nimlib.avchat.a.d.a_2) and its requests; callbacks and
 * events reach the app on the main thread. There is no media: a call is established as soon as
 * both sides agree.
 *
 * The other side (the doctor) is played by the peer* methods, which a test or example calls:
 * peerCall rings the app's incoming-call observers, the others deliver what the peer does in a
 * call.
 */
public class AVChatManager {
    private static final AVChatManager instance = new AVChatManager();

    private final a_2 service = new a_2();

    public static AVChatManager getInstance() {
        return instance;
    }

    // ------------------------------ the app's calls ------------------------------

    public void accept(AVChatData data, RequestCallback<Void> callback) {
        service.setCallback(callback);
        service.accept((b_2) data);
    }

    public void reject(AVChatData data, RequestCallback<Void> callback) {
        service.setCallback(callback);
        service.reject((b_2) data);
    }

    public void hangUp(long chatId, RequestCallback<Void> callback) {
        service.setCallback(callback);
        service.hangUp(chatId);
    }

    public void sendControlCommand(long chatId, byte command, RequestCallback<Void> callback) {
        service.setCallback(callback);
        service.sendControlCommand(chatId, command);
    }

    /** Calls the account; the callback gets the new call's AVChatData. */
    public void call(String account, AVChatType type, AVChatNotifyOption option, RequestCallback<AVChatData> callback) {
        service.setCallback(callback);
        service.call(account, type, option);
    }

    // ------------------------------ observers ------------------------------

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        g.register(g.a_2.a.incomingCall, (Observer) observer, register);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        g.register(g.a_2.a.state, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        g.register(g.a_2.a.calleeAck, (Observer) observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        g.register(g.a_2.a.control, (Observer) observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        g.register(g.a_2.a.hangUp, (Observer) observer, register);
    }

    public void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register) {
        g.register(g.a_2.a.onlineAck, (Observer) observer, register);
    }

    public void observeTimeoutNotification(Observer<AVChatTimeOutEvent> observer, boolean register) {
        g.register(g.a_2.a.timeout, (Observer) observer, register);
    }

    // ------------------------------ the peer ------------------------------

    /** The peer calls the app: the incoming-call observers get the returned AVChatData. */
    public AVChatData peerCall(String account, AVChatType type) {
        b_2 data = new b_2(c.nextChatId(), account, type);
        c.b(data);
        new d().a(data);
        return data;
    }

    /** The peer hangs up. */
    public void peerHangUp(long chatId) {
        g.a_2.a.notify(g.a_2.a.hangUp, new AVChatCommonEvent(chatId, accountOf(chatId), AVChatEventType.PEER_HANG_UP));
    }

    /** The callee answers a call the app placed; CALLEE_ACK_AGREE then establishes it. */
    public void peerAck(long chatId, AVChatEventType event) {
        g.a_2.a.notify(g.a_2.a.calleeAck, new AVChatCalleeAckEvent(chatId, accountOf(chatId), event));
        i record = c.a(chatId);
        if (event == AVChatEventType.CALLEE_ACK_AGREE && record != null) {
            record.a(AVChatRecordState.Success);
            com.netease.nimlib.avchat.d.a(record);
            g.a_2.a.established(record.getData());
        }
    }

    /** The peer sends a control command (3 video on, 4 video off, 5 to 8 switching). */
    public void peerControl(long chatId, byte command) {
        g.a_2.a.notify(g.a_2.a.control, new AVChatControlEvent(chatId, accountOf(chatId), command));
    }

    /** The app's account took the call on another client of the given type. */
    public void peerOnlineAck(long chatId, int clientType, AVChatEventType event) {
        g.a_2.a.notify(g.a_2.a.onlineAck, new AVChatOnlineAckEvent(chatId, accountOf(chatId), event, clientType));
    }

    /** A wait ran out. */
    public void peerTimeout(AVChatTimeOutEvent event) {
        g.a_2.a.notify(g.a_2.a.timeout, event);
    }

    private static String accountOf(long chatId) {
        i record = c.a(chatId);
        return record != null ? record.getData().getAccount() : null;
    }
}
