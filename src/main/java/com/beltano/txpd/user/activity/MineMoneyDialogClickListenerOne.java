/*
 * Dialog click listener holding a MineMoneyActivity reference; its onClick does nothing for any
 * button.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

class MineMoneyDialogClickListenerOne implements DialogInterface.OnClickListener {

    final MineMoneyActivity activity;

    MineMoneyDialogClickListenerOne(MineMoneyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
