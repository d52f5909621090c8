/*
 * Handles the chat SDK login result for the user login screen. On success it records the account
 * for notifications, saves the credentials, updates the notification config and finishes the
 * screen. Failure codes 302 and 404 start registration unless registering is already set, and
 * other codes show a toast with the code. The exception path shows a fixed message and resets the
 * login state after the toast, whereas the other paths reset it first.
 */
package com.beltano.txpd.user.activity;

import android.widget.Toast;

import com.beltano.txpd.user.NotificationConfigFactory;
import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

class UserLoginCallback implements RequestCallback {

    final UserLoginActivity activity;
    final String account;
    final String password;

    UserLoginCallback(UserLoginActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onSuccess(Object o) {
        onLoginSuccess((LoginInfo) o);
    }

    @Override
    public void onFailed(int i) {
        activity.resetLoginState();
        if (i == 302 || i == 404) {
            // With registering already true, a 302 or 404 does nothing beyond the reset, so a
            // second registration is not started.
            if (!activity.registering) {
                activity.register();
            }
        } else {
            Toast.makeText(activity, "登录失败: " + i, Toast.LENGTH_SHORT).show();
        }
    }

    public void onLoginSuccess(LoginInfo loginInfo) {
        LogUtil.i(activity.TAG, "login success");
        activity.resetLoginState();
        NotificationConfigFactory.setAccount(account);
        activity.saveAccount(account, password);
        activity.updateNotificationConfig();
        ((UserLoginActivity) activity.context).finish();
    }

    @Override
    public void onException(Throwable throwable) {
        Toast.makeText(activity, R.string.login_exception, Toast.LENGTH_LONG).show();
        activity.resetLoginState();
    }
}
