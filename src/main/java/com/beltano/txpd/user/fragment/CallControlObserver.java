/*
 * Forwards audio/video control notifications from the call SDK to
 * VideoFragment.handleControlEvent, which decides what each command does.
 */
package com.beltano.txpd.user.fragment;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;

class CallControlObserver implements Observer{
    final VideoFragment  owner;
    
    CallControlObserver(VideoFragment  owner){
        this.owner = owner;
    }
    
    public void handleControl(AVChatControlEvent controlInfo) {
        owner.handleControlEvent(controlInfo);
    }
    
    @Override
    public void onEvent(Object o) {
        // The cast relies on this observer being registered only through
        // observeControlNotification, as VideoFragment does.
        handleControl((AVChatControlEvent)o);
    }
}
