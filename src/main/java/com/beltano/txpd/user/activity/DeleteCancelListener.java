/*
 * Negative button of the image delete dialog opened by HospitalItemLongClickListener; it does
 * nothing, so the dialog's default dismissal is its only effect.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

    final HospitalItemLongClickListener owner;

    DeleteCancelListener(HospitalItemLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
