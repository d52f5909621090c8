/*
 * When its dialog is cancelled on the registration screen, aborts the pending loginFuture and
 * resets the login state; if no future is pending, nothing happens.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

class UserRegisterCancelListener implements DialogInterface.OnCancelListener {

    final UserRegisterActivity activity;

    UserRegisterCancelListener(UserRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.loginFuture != null) {
            activity.loginFuture.abort();
            activity.resetLoginState();
        }
    }
}
