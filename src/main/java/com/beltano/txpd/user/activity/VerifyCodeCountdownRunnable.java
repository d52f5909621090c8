/*
 * Drives the verification code button's countdown, one tick per second, on the activity's handler.
 */
package com.beltano.txpd.user.activity;

class VerifyCodeCountdownRunnable implements Runnable {

    final UserRegisterActivity activity;

    VerifyCodeCountdownRunnable(UserRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The count drops before it is checked: starting from 60, the first tick shows 59 seconds,
        // and the tick that reaches 0 re-enables the button and stops reposting.
        activity.countdownSeconds--;
        if (activity.countdownSeconds <= 0) { // 倒计时结束
            // 启用获取验证码按钮
            activity.identifyCodeButton.setEnabled(true);
            activity.identifyCodeButton.setText("获取验证码");
            activity.handler.removeCallbacks(activity.countdownRunnable);
        } else {
            activity.identifyCodeButton.setText(activity.countdownSeconds + "秒");
            activity.handler.postDelayed(this, 1000);
        }
    }
}
