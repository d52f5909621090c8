/*
 * Confirm handler for the image-delete dialog. It deletes the file at the chosen row's path,
 * removes that row from TextChatActivity's imageList and gives the shortened list back to the
 * adapter. The position is the one captured at long-press time.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

import com.beltano.txpd.user.common.FileUtils;
import com.beltano.txpd.user.common.ValidateUtils;

class ImageDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ImageLongClickListener owner;
    final int position;

    ImageDeleteConfirmListener(ImageLongClickListener owner, int position) {
        super();
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ValidateUtils.isNotEmptyList(owner.activity.imageList)) {
            new FileUtils(owner.activity.context)
                    .deleteRecursively(owner.activity.imageList.get(
                            position).get("path").toString());
            owner.activity.imageList.remove(position);
            owner.activity.imageAdapter.setData(owner.activity.imageList);
        }
    }
}
