/*
 * Handles a dialog button click by doing nothing; the ConsultClassifyActivity2 reference is set
 * once in the constructor.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

class ConsultClassify2CancelListener implements DialogInterface.OnClickListener {
    final ConsultClassifyActivity2 activity;

    ConsultClassify2CancelListener(ConsultClassifyActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // don't need to do anything
    }
}
