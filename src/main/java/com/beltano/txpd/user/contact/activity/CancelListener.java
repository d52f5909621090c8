/*
 * When the dialog it is set on is cancelled, shows the update-cancelled string through
 * UserProfileSettingActivity.showToast. It changes no other state.
 */
package com.beltano.txpd.user.contact.activity;

import android.content.DialogInterface;

import com.beltano.txpd.user.R;

class CancelListener implements android.content.DialogInterface.OnCancelListener {
    final UserProfileSettingActivity activity;

    CancelListener(UserProfileSettingActivity usersettingactivity) {
        activity = usersettingactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        UserProfileSettingActivity.showToast(activity, R.string.user_info_update_cancel);
    }
}
