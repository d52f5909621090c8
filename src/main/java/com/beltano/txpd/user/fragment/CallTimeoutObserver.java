/*
 * Ends the call when the SDK reports a timeout, choosing the end code from the kind of timeout,
 * and clears the shared call status afterwards.
 */
package com.beltano.txpd.user.fragment;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.beltano.txpd.user.avchat.CallStatusTracker;

class CallTimeoutObserver implements Observer{
    final VideoFragment  owner;
    
    
    CallTimeoutObserver(VideoFragment  owner){
        this.owner = owner;
    }
    
    
    public void handleTimeout(AVChatTimeOutEvent Occurtime) {
        // NET_BROKEN_TIMEOUT ends with 8 and every other kind with 19; for example
        // INCOMING_TIMEOUT ends with 19 and also silences the ringtone below.
        if (Occurtime == AVChatTimeOutEvent.NET_BROKEN_TIMEOUT) {
            owner.callSession.endCall(8);
        } else {
            owner.callSession.endCall(19);
        }

        if (Occurtime == AVChatTimeOutEvent.INCOMING_TIMEOUT) {
            owner.silenceRingtone();
        }
        CallStatusTracker.getInstance().clear();
    }
    
    
    @Override
    public void onEvent(Object o) {
        handleTimeout((AVChatTimeOutEvent) o);
    }
}
