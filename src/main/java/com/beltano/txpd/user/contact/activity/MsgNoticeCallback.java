/*
 * Receives the result of the message-notify request that SwitchChangedListener sends for the
 * notice switch. On success the toast wording follows the requested state. On failure or exception
 * it shows a message and restores updateState and noticeSwitch to the opposite of checked.
 */
package com.beltano.txpd.user.contact.activity;

import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.netease.nimlib.sdk.RequestCallback;

class MsgNoticeCallback implements RequestCallback {
    final SwitchChangedListener parent;
    final boolean checked;
    /**
     * The view tag from the listener, passed back to updateState so the undo targets the same
     * setting.
     */
    final String tag;

    MsgNoticeCallback(SwitchChangedListener parent0, boolean checked0, String tag0) {
        parent = parent0;
        checked = checked0;
        tag = tag0;
    }

    public void showSuccess(Void void1) {
        // checked true means notifications were turned on, so e.g. switching on shows the "on"
        // text and switching off shows the "off" text.
        if (checked)
            Toast.makeText(parent.activity, "开启消息提醒成功", Toast.LENGTH_SHORT).show();
        else
        Toast.makeText(parent.activity, "关闭消息提醒成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onException(Throwable throwable) {
        Toast.makeText(parent.activity, "on exception:" + throwable, Toast.LENGTH_SHORT).show();
        // Revert the switch state after the request ended with an exception
        parent.activity.updateState(!checked, tag);
        parent.activity.noticeSwitch.setCheck(!checked);
    }

    @Override
    public void onFailed(int code) {
        // 408 maps to the network-unavailable string; any other code is appended to a plain text
        // prefix.
        if (code == 408)
            Toast.makeText(parent.activity, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        else
        Toast.makeText(parent.activity, "on failed:" + code, Toast.LENGTH_SHORT).show();
        // Revert the switch state after the request failed
        parent.activity.updateState(!checked, tag);
        parent.activity.noticeSwitch.setCheck(!checked);
    }

    @Override
    public void onSuccess(Object obj) {
        // The cast accepts only null, the one value a Void can hold; showSuccess never reads it.
        showSuccess((Void) obj);
    }
}
