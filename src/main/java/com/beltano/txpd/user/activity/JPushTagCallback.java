/*
 * Receives the JPush tag and alias result for the login task and logs only the result code, under
 * the login activity's tag.
 */
package com.beltano.txpd.user.activity;

import android.util.Log;

import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

class JPushTagCallback implements TagAliasCallback {

    final UserLoginActivity.LoginTask owner;

    JPushTagCallback(UserLoginActivity.LoginTask loginTask) {
        this.owner = loginTask;
    }

    @Override
    public void gotResult(int i, String s, Set<String> set) {
        Log.i(UserLoginActivity.TAG, "gotResult: " + i);
    }
}
