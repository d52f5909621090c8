/*
 * Runs once a second on PayActivity's handler as the payment countdown. Each run lowers
 * countdownSeconds. At zero or below it shows a timeout dialog handled by
 * PayTimeoutDialogListener; otherwise it updates timeText, reposts itself after 1000 ms and sets
 * polling.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.util.ToastUtil;

class PayCountdownRunnable implements Runnable {
    final PayActivity activity;

    PayCountdownRunnable(PayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // The count is lowered before the check, so the run that brings it to 0 shows the dialog
        // and does not repost, which ends the loop.
        activity.countdownSeconds--;
        if (activity.countdownSeconds <= 0) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    activity.context);
            dialogBuilder.setTitle("支付超时");
            dialogBuilder.setPositiveButton("确定",
                    new PayTimeoutDialogListener(this));
            dialogBuilder.show();
        } else {
            // Rerun the load task every third second of the countdown
            if (activity.countdownSeconds % 3 == 0) {
                if (NetworkHelper.isNetworkAvailable(activity.context)) {
                    activity.new LoadTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ToastUtil.showNetworkUnavailable(activity.context);
                }
            }
            activity.timeText.setText(activity.countdownSeconds + "秒");
            activity.handler.postDelayed(this, 1000);
            activity.polling = true;
        }
    }
}
