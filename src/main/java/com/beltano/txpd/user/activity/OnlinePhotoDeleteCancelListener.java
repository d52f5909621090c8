package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

/**
 * The negative button of the online photo delete dialog.
 */
class OnlinePhotoDeleteCancelListener implements DialogInterface.OnClickListener {

    final OnlinePhotoLongClickListener owner;

    OnlinePhotoDeleteCancelListener(OnlinePhotoLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
