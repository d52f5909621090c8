/*
 * When its dialog is cancelled, aborts the waiting screen's pending loginFuture and calls
 * cancelLogin; if no future is pending, it does nothing.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

class WaitChatCancelListener implements DialogInterface.OnCancelListener {

    final WaitChatActivity activity;

    WaitChatCancelListener(WaitChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.loginFuture != null) {
            activity.loginFuture.abort();
            activity.cancelLogin();
        }
    }
}
