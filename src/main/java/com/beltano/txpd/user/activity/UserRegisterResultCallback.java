/*
 * Handles the registration result for the login screen. On success it shows a toast, logs in again
 * through doLogin and closes the progress dialog. On failure it shows the error code and message,
 * then closes the dialog.
 */
package com.beltano.txpd.user.activity;

import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.contact.ContactManager;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

class UserRegisterResultCallback implements ContactManager.Callback<Void> {

    final UserLoginActivity activity;

    UserRegisterResultCallback(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        Toast.makeText(activity, R.string.register_success, Toast.LENGTH_SHORT).show();
        activity.doLogin();
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        // register_failed is formatted with the error code turned into a string, followed by the
        // message.
        Toast.makeText(activity, activity.getString(R.string.register_failed, String.valueOf(errorCode), msg), Toast.LENGTH_SHORT).show();
        DialogMaker.dismissProgressDialog();
    }
}
