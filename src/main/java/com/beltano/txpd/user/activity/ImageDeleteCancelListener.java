/*
 * Cancel handler for the delete dialog that ImageLongClickListener shows; it does nothing, so the
 * image list stays as it was.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

class ImageDeleteCancelListener implements DialogInterface.OnClickListener {
    final ImageLongClickListener owner;

    ImageDeleteCancelListener(ImageLongClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
