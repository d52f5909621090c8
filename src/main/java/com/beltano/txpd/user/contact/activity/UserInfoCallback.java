/*
 * Receives the user info fetched from the server for the settings screen. It stores the info on
 * the activity and refreshes the UI, or shows a toast with the failure code or exception.
 */
package com.beltano.txpd.user.contact.activity;

import android.widget.Toast;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

class UserInfoCallback implements RequestCallback {
    final UserProfileSettingActivity activity;

    UserInfoCallback(UserProfileSettingActivity usersettingactivity) {
        activity = usersettingactivity;
    }

    public void onUserInfoLoaded(NimUserInfo nimuserinfo) {
        // Stored before updateUI runs, so the refresh reads the newly fetched info.
        activity.userInfo = nimuserinfo;
        activity.updateUI();
    }

    @Override
    public void onException(Throwable throwable) {
        Toast.makeText(activity, "getUserInfoFromRemote exception:" + throwable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(int code) {
        Toast.makeText(activity, "getUserInfoFromRemote failed:" + code, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object obj) {
        // The result is cast to NimUserInfo; a result of another type would throw
        // ClassCastException here.
        onUserInfoLoaded((NimUserInfo) obj);
    }
}
