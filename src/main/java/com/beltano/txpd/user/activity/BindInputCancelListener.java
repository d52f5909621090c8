/*
 * Cancel button of the name-binding dialog in the login flow: it closes the dialog, then runs the
 * login activity's doLogin without saving a name.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.view.View;

class BindInputCancelListener implements View.OnClickListener {

    final UserLoginActivity.LoginTask owner;
    final AlertDialog dialog;

    BindInputCancelListener(UserLoginActivity.LoginTask loginTask, AlertDialog alertDialog) {
        this.owner = loginTask;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.activity.doLogin();
    }
}
