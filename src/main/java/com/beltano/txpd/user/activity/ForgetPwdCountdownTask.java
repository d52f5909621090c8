/*
 * One tick of the verification-code countdown. It decrements activity.countdownSeconds, shows the
 * remaining seconds on identifyCodeButton and reposts itself through activity.handler one second
 * later. At zero or below it re-enables the button, restores its get-code label and removes
 * pending countdownRunnable callbacks.
 */
package com.beltano.txpd.user.activity;

class ForgetPwdCountdownTask implements Runnable {
    final ForgetPwdActivity activity;

    ForgetPwdCountdownTask(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.countdownSeconds--;

        if (activity.countdownSeconds <= 0) {
            activity.identifyCodeButton.setEnabled(true);
            activity.identifyCodeButton.setText("获取验证码");
            activity.handler.removeCallbacks(activity.countdownRunnable);
        } else {
            activity.identifyCodeButton.setText(activity.countdownSeconds + "秒");
            activity.handler.postDelayed(this, 1000);
        }
    }
}
