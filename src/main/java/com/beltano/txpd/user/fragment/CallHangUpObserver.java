/*
 * Reacts to the peer hanging up. It clears the shared call status, ends the session with code 2,
 * then adjusts the ringtone using the fragment's inCalling and callEstablished flags.
 */
package com.beltano.txpd.user.fragment;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.beltano.txpd.user.avchat.CallStatusTracker;

class CallHangUpObserver implements Observer{
    final VideoFragment owner;
    
    CallHangUpObserver(VideoFragment owner){
        this.owner = owner;
    }
    
    public void handleHangUp(AVChatCommonEvent hangUpInfo) {
        CallStatusTracker.getInstance().clear();
        owner.callSession.endCall(2);

        owner.resumeRingtone();

        // After unpausing, the ringtone is silenced only for an incoming call that never
        // connected; other calls are just left unpaused.
        if (owner.inCalling && !owner.callEstablished) {
            owner.silenceRingtone();
        }
    }

    @Override
    public void onEvent(Object o) {
        handleHangUp((AVChatCommonEvent)o);
    }
}
