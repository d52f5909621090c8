/*
 * Ends the call with code 6 whenever CallReceiverManager reports a receiver state, after clearing
 * the shared call status.
 */
package com.beltano.txpd.user.fragment;

import com.netease.nimlib.sdk.Observer;
import com.beltano.txpd.user.avchat.CallStatusTracker;

class CallStatusObserver implements Observer{
    final VideoFragment owner;
    
    
    CallStatusObserver(VideoFragment owner){
        this.owner = owner;
    }
    
    /**
     * The state value itself is never inspected, so every notification ends the call.
     */
    public void handleReceiverState(Integer receiverState) {
        CallStatusTracker.getInstance().clear();
        owner.callSession.endCall(6);
    }
    
    
    @Override
    public void onEvent(Object o) {
        handleReceiverState((Integer)o);
    }
}
