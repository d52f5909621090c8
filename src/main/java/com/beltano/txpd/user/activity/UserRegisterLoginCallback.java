/*
 * Handles the chat SDK login result on the registration screen. Success resets the login state,
 * records the account for notifications, saves the credentials, sets up notification config and
 * opens IndexActivity. Failure codes 302 and 404 call doRegister unless registering is set, and
 * other codes show a toast with the code. Toasts go through activity.context.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.widget.Toast;

import com.beltano.txpd.user.NotificationConfigFactory;
import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

class UserRegisterLoginCallback implements RequestCallback {

    final UserRegisterActivity activity;
    final String account;
    final String password;

    UserRegisterLoginCallback(UserRegisterActivity activity, String account, String password) {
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
        // Example: code 404 with registering false calls doRegister, while code 500 only shows a
        // toast with 500 in it.
        if (i == 302 || i == 404) {
            if (!activity.registering) {
                activity.doRegister();
            }
        } else {
            Toast.makeText(activity.context, "登录失败: " + i, Toast.LENGTH_SHORT).show();
        }
    }

    public void onLoginSuccess(LoginInfo loginInfo) {
        LogUtil.i(activity.TAG, "login success");
        activity.resetLoginState();
        NotificationConfigFactory.setAccount(account);
        activity.saveCredentials(account, password);
        activity.initNotificationConfig();
        // This path starts IndexActivity without calling finish on the registration screen.
        activity.startActivity(new Intent(activity.context, IndexActivity.class));
    }

    @Override
    public void onException(Throwable throwable) {
        Toast.makeText(activity.context, R.string.login_exception, Toast.LENGTH_LONG).show();
        activity.resetLoginState();
    }
}
