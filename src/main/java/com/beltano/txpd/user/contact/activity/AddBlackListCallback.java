/*
 * Receives the result of the add-to-blacklist request that SwitchChangedListener sends when the
 * blacklist switch is turned on. On success it only shows a toast. On failure or exception it
 * shows a message, then passes the opposite of checked to updateState and to blackSwitch. This
 * undoes the state the listener applied before it sent the request.
 */
package com.beltano.txpd.user.contact.activity;

import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.netease.nimlib.sdk.RequestCallback;

class AddBlackListCallback implements RequestCallback {
    final SwitchChangedListener parent;
    /**
     * The switch state the user chose. For this callback it is always true, because the listener
     * sends an add request only when the flag is true.
     */
    final boolean checked;
    final String tag;

    AddBlackListCallback(SwitchChangedListener parent0, boolean checked0, String tag0) {
        parent = parent0;
        checked = checked0;
        tag = tag0;
    }

    public void showSuccess(Void void1) {
        Toast.makeText(parent.activity, "加入黑名单成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onException(Throwable throwable) {
        // The throwable is shown through its toString in a short toast before the undo steps.
        Toast.makeText(parent.activity, "on exception：" + throwable, Toast.LENGTH_SHORT).show();
        // Revert the switch state after the request failed
        parent.activity.updateState(!checked, tag);
        parent.activity.blackSwitch.setCheck(!checked);
    }

    @Override
    public void onFailed(int code) {
        // Code 408 gets the localized network message; any other failure code is shown raw.
        if (code == 408)
            Toast.makeText(parent.activity, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        else
        Toast.makeText(parent.activity, "on failed：" + code, Toast.LENGTH_SHORT).show();
        // Revert the switch state after the request failed
        parent.activity.updateState(!checked, tag);
        parent.activity.blackSwitch.setCheck(!checked);
    }

    @Override
    public void onSuccess(Object obj) {
        // A Void value can only be null, so a Void result passes the cast and showSuccess never
        // reads it.
        showSuccess((Void) obj);
    }
}
