/*
 * Handles the callee's answer. Busy and reject end the session, agree marks the session as
 * accepted, and any other event only clears the shared call status.
 */
package com.beltano.txpd.user.fragment;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.beltano.txpd.user.avchat.CallStatusTracker;

class CalleeAckObserver implements Observer {
    final VideoFragment owner;
    
    CalleeAckObserver(VideoFragment owner){
        this.owner = owner;
    }
    
    public void handleAck(AVChatCalleeAckEvent ackInfo) {
        // Clearing runs before the busy branch, so PEER_BUSY is written after it and is what stays
        // recorded when endCall(6) runs.
        CallStatusTracker.getInstance().clear();
        if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) { // 对方正在忙
            CallStatusTracker.getInstance().setEndReason(CallStatusTracker.CallEndReason.PEER_BUSY);
            owner.callSession.endCall(6);
        } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) { // 已拒绝
            owner.callSession.endCall(5);
        } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
            // Agreement neither ends nor switches anything here; it only records the acceptance on
            // the session.
            owner.callSession.agreedFlag.set(true);
            owner.callSession.calleeAgreed = true;
        }
    }
    
    
    @Override
    public void onEvent(Object o) {
        handleAck((AVChatCalleeAckEvent) o);
    }
}
