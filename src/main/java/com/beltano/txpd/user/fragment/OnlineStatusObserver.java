/*
 * Closes the call screen when the login status reported by the SDK says it will not log in again
 * automatically; other status changes are ignored.
 */
package com.beltano.txpd.user.fragment;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

class OnlineStatusObserver implements Observer{
    final VideoFragment owner;
    
    OnlineStatusObserver(VideoFragment owner){
        this.owner = owner;
    }
    
    public void handleOnlineStatus(StatusCode statusCode) {
        if (statusCode.wontAutoLogin()) {
            owner.finishActivity();
        }
    }
    
    @Override
    public void onEvent(Object status) {
        handleOnlineStatus((StatusCode)status);
    }
}
