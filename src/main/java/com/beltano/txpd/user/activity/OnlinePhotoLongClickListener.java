/*
 * Turns a long press on a photo of the online appointment screen into a delete dialog. The pressed
 * position goes to the dialog's confirm listener, which does the deleting. The cancel listener
 * leaves the list unchanged.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.R;

/**
 * A long press on an online-appointment photo asks whether to delete it.
 */
class OnlinePhotoLongClickListener implements AdapterView.OnItemLongClickListener {

    final AppointmentOnlineActivity activity;

    OnlinePhotoLongClickListener(AppointmentOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Each long press builds a new dialog whose confirm listener holds this press's position.
        new AlertDialog.Builder(activity.context, R.style.viewDialog_halfTranslucent)
                .setTitle("是否删除图片: ")
                .setPositiveButton("确定", new OnlinePhotoDeleteConfirmListener(this, position))
                .setNegativeButton("取消", new OnlinePhotoDeleteCancelListener(this))
                .show();
        // Returning true marks the long press as handled, so no ordinary item click follows it.
        return true;
    }
}
