package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

/**
 * The negative button of the offline photo delete dialog.
 */
class OfflineDeleteCancelListener implements DialogInterface.OnClickListener {

    final OfflineItemLongClickListener owner;

    OfflineDeleteCancelListener(OfflineItemLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
