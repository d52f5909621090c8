/*
 * Handles the chat SDK login result on the waiting-for-chat screen. On success it clears the login
 * state, records the account for notifications, saves the login info and sets up notifications,
 * and it stays on the same screen. Codes 302 and 404 start registration unless registering is set,
 * other codes show a toast with the code, and exceptions show a fixed message.
 */
package com.beltano.txpd.user.activity;

import android.widget.Toast;

import com.beltano.txpd.user.NotificationConfigFactory;
import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

class WaitChatLoginCallback implements RequestCallback {

    final WaitChatActivity activity;
    final String account;
    final String password;

    WaitChatLoginCallback(WaitChatActivity activity, String account, String password) {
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
        activity.cancelLogin();
        if (i == 302 || i == 404) {
            // Example: code 302 while registering is already true leads to nothing beyond the
            // cancelLogin call above.
            if (!activity.registering) {
                activity.register();
            }
        } else {
            Toast.makeText(activity, "登录失败: " + i, Toast.LENGTH_SHORT).show();
        }
    }

    public void onLoginSuccess(LoginInfo loginInfo) {
        LogUtil.i(activity.TAG, "login success");
        activity.cancelLogin();
        NotificationConfigFactory.setAccount(account);
        activity.saveLoginInfo(account, password);
        activity.setupNotification();
    }

    @Override
    public void onException(Throwable throwable) {
        Toast.makeText(activity, R.string.login_exception, Toast.LENGTH_LONG).show();
        activity.cancelLogin();
    }
}
