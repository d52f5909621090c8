/*
 * Handles the result of a profile field update. It closes the progress dialog first, whatever the
 * outcome, then reports to the edit screen.
 */
package com.beltano.txpd.user.contact.activity;

import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.RequestCallbackWrapper;

class UpdateResultCallback extends RequestCallbackWrapper {
    final UserProfileEditItemActivity activity;

    UpdateResultCallback(UserProfileEditItemActivity usereditinfoactivity) {
        super();
        activity = usereditinfoactivity;
    }

    @Override
    public void onResult(int code, Object obj, Throwable throwable) {
        // Dismissed before the code is checked, so the dialog closes on success, timeout and every
        // other result.
        DialogMaker.dismissProgressDialog();
        // 200 calls onUpdateSuccess and 408 shows the update-failed toast. Any other code only
        // closes the dialog and shows nothing.
        if (code == 200)
            activity.onUpdateSuccess();
        else
        if (code == 408)
            Toast.makeText(activity, R.string.user_info_update_failed, Toast.LENGTH_SHORT).show();
    }
}
