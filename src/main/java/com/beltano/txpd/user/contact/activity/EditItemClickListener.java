/*
 * Handles the save click on the profile edit screen. It checks the network, then uses the
 * activity's key to choose which value it passes to activity.update.
 */
package com.beltano.txpd.user.contact.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

class EditItemClickListener implements View.OnClickListener {
    final UserProfileEditItemActivity activity;

    EditItemClickListener(UserProfileEditItemActivity usereditinfoactivity) {
        activity = usereditinfoactivity;
    }

    @Override
    public void onClick(View view) {
        // The order of checks matters. Offline, nothing is validated or sent. Key 1 rejects a
        // nickname that trims to empty, so "   " shows nickname_empty. Key 3 sends the birthday
        // text untrimmed. Key 2 sends the gender field. Any other key sends the trimmed edit text,
        // even if it is empty.
        if (!NetworkUtil.isNetAvailable(activity)) {
            Toast.makeText(activity, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        } else
        if (activity.key == 1 && TextUtils.isEmpty(activity.editText.getText().toString().trim()))
            Toast.makeText(activity, R.string.nickname_empty, Toast.LENGTH_SHORT).show();
        else
        if (activity.key == 3)
            activity.update(activity.birthdayText.getText().toString());
        else
        if (activity.key == 2)
            activity.update(activity.gender);
        else
        activity.update(activity.editText.getText().toString().trim());
    }
}
