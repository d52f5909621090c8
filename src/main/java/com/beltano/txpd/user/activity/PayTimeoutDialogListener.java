/*
 * Confirm handler of the payment-timeout dialog. It removes PayActivity's pollRunnable from the
 * handler, clears polling and finishes the activity.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

class PayTimeoutDialogListener implements DialogInterface.OnClickListener {
    final PayCountdownRunnable owner;

    PayTimeoutDialogListener(PayCountdownRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.handler.removeCallbacks(owner.activity.pollRunnable);
        owner.activity.polling = false;
        ((PayActivity) owner.activity.context).finish();
    }
}
