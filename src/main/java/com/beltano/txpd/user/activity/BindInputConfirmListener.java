/*
 * Confirm button of the name-binding dialog: it rejects blank input with a toast, and otherwise
 * stores the text as the login activity's realName and starts SaveNameTask.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.ToastUtil;

class BindInputConfirmListener implements View.OnClickListener {

    final UserLoginActivity.LoginTask owner;
    final EditText input;
    final AlertDialog dialog;

    BindInputConfirmListener(UserLoginActivity.LoginTask loginTask, EditText editText, AlertDialog alertDialog) {
        this.owner = loginTask;
        this.input = editText;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // On blank input the dialog is not dismissed, so the user can correct the entry and
        // confirm again.
        if (ValidateUtils.isBlank(input.getText().toString())) {
            ToastUtil.showToast(owner.activity.context, "输入内容不能为空");
        } else {
            owner.activity.realName = input.getText().toString();
            dialog.dismiss();
            // This runs on the thread pool executor, so it does not queue behind other AsyncTasks
            // on the default serial executor.
            owner.activity.new SaveNameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
