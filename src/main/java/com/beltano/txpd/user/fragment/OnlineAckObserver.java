/*
 * Handles the notice that the call was already answered or rejected on another client. It clears
 * the shared call status, shows a toast naming that client type and always ends the session with
 * code -1.
 */
package com.beltano.txpd.user.fragment;

import android.widget.Toast;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.beltano.txpd.user.avchat.CallStatusTracker;

class OnlineAckObserver implements Observer{
    final VideoFragment owner;
    
    OnlineAckObserver(VideoFragment owner){
        this.owner = owner;
    }
    
    public void handleOnlineAck(AVChatOnlineAckEvent ackInfo) {
        CallStatusTracker.getInstance().clear();
        String client = null;
        // 客户端类型
        switch (ackInfo.getClientType()) {
            // Only client types 1, 2, 4 and 16 get a name; any other value leaves client null and
            // skips the toast, but the call still ends.
            case 1:
                client = "Android";
                break;
            case 2:
                client = "iOS";
                break;
            case 4:
                client = "Windows";
                break;
            case 16:
                client = "Web";
                break;
        }
        if (client != null) {
            // Any event other than CALLEE_ONLINE_CLIENT_ACK_AGREE is reported in the toast as a
            // rejection.
            String option = ackInfo.getEvent() == AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE ? "接听！" : "拒绝！";
            Toast.makeText(owner.getActivity(), "通话已在" + client + "端被" + option, Toast.LENGTH_SHORT).show();
        }
        owner.callSession.endCall(-1);
    }

    @Override
    public void onEvent(Object o) {
        handleOnlineAck((AVChatOnlineAckEvent) o);
    }
}
