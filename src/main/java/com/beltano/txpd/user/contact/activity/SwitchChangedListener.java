/*
 * Reacts to a toggle of the blacklist or message-notice switch on the profile screen. Offline, it
 * shows a toast and flips the switch back without contacting the server. Online, it calls
 * updateState with the new value, then sends the matching FriendService request for
 * activity.account. It hands each request a callback holding this listener, the flag and the tag.
 * The callbacks use these to undo the change if the request fails.
 */
package com.beltano.txpd.user.contact.activity;

import android.view.View;
import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

class SwitchChangedListener implements SwitchButton.OnChangedListener {
    final UserProfileActivity activity;

    SwitchChangedListener(UserProfileActivity userprofileactivity) {
        activity = userprofileactivity;
    }

    @Override
    public void OnChanged(View view, boolean flag) {
        // The view tag selects the setting: "black_list" or "msg_notice". Any other tag does
        // nothing, and a null tag throws on equals.
        String s = (String) view.getTag();
        // Setting the opposite of flag undoes the toggle the user just made, so the switch shows
        // the state that is still in effect.
        if (!NetworkUtil.isNetAvailable(activity)) {
            Toast.makeText(activity, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            // No network: put the switch back where it was
            if (s.equals("black_list"))
                activity.blackSwitch.setCheck(!flag);
            else
            if (s.equals("msg_notice"))
                activity.noticeSwitch.setCheck(!flag);
        } else {
            // updateState gets the new state before the request is sent. Each failure callback
            // calls it again with the opposite state.
            activity.updateState(flag, s);
            // For the blacklist, flag true sends an add request and false sends a remove request,
            // each with its own callback class.
            if (s.equals("black_list")) {
                if (flag)
                    NIMClient.getService(FriendService.class).addToBlackList(activity.account).setCallback(new AddBlackListCallback(this, flag, s));
                else
                    NIMClient.getService(FriendService.class).removeFromBlackList(activity.account).setCallback(new RemoveBlackListCallback(this, flag, s));
            } else
            if (s.equals("msg_notice"))
                NIMClient.getService(FriendService.class).setMessageNotify(activity.account, flag).setCallback(new MsgNoticeCallback(this, flag, s));
        }
    }
}
