/*
 * Runs when the online photo delete dialog's confirm button is pressed. It removes the photo's
 * file from storage, drops its entry from the screen's imageList, then hands the list back to
 * photoAdapter so the grid redraws without that photo.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

import com.beltano.txpd.user.common.FileUtils;
import com.beltano.txpd.user.common.ValidateUtils;

/**
 * Deletes a confirmed online-appointment photo from storage and from the list.
 */
class OnlinePhotoDeleteConfirmListener implements DialogInterface.OnClickListener {

    final OnlinePhotoLongClickListener owner;
    /**
     * Index captured when the long press opened the dialog; it is not re-checked.
     */
    final int position;

    OnlinePhotoDeleteConfirmListener(OnlinePhotoLongClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing happens unless ValidateUtils accepts the list as non-empty.
        if (ValidateUtils.isNotEmptyList(owner.activity.imageList)) {
            // The file is deleted before the entry is removed, since its "path" is read from that
            // entry.
            new FileUtils(owner.activity.context).deleteRecursively(
                    owner.activity.imageList.get(position).get("path").toString());
            owner.activity.imageList.remove(position);
            owner.activity.photoAdapter.setItems(owner.activity.imageList);
        }
    }
}
