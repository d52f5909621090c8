/*
 * Positive button of the hospital screen's image delete dialog: it deletes the image's file using
 * the entry's "path", removes that entry from imageList, and hands the list back to photoAdapter.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

import com.beltano.txpd.user.common.FileUtils;
import com.beltano.txpd.user.common.ValidateUtils;

import java.util.Map;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final HospitalItemLongClickListener owner;
    final int position;

    DeleteConfirmListener(HospitalItemLongClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only emptiness is checked here; position must still be a valid index into imageList, and
        // the entry must have a non-null "path".
        if (ValidateUtils.isNotEmptyList(owner.activity.imageList)) {
            FileUtils fu = new FileUtils(owner.activity.context);
            // The file is deleted while the entry is still at position; removing the entry first
            // would shift the list and read the wrong path.
            fu.deleteRecursively(((Map) owner.activity.imageList.get(position)).get("path").toString());
            owner.activity.imageList.remove(position);
            owner.activity.photoAdapter.setItems(owner.activity.imageList);
        }
    }
}
