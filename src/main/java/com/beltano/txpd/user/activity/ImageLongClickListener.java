/*
 * A long press on an image in TextChatActivity shows a confirm dialog. Its confirm button gets
 * ImageDeleteConfirmListener with the pressed position, and its cancel button gets
 * ImageDeleteCancelListener.
 */
package com.beltano.txpd.user.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.R;

class ImageLongClickListener implements AdapterView.OnItemLongClickListener {
    final TextChatActivity activity;

    ImageLongClickListener(TextChatActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        new AlertDialog.Builder(activity.context,
                R.style.viewDialog_halfTranslucent).setTitle("是否删除图片: ")
                .setPositiveButton("确定", new ImageDeleteConfirmListener(this, position))
                .setNegativeButton("取消", new ImageDeleteCancelListener(this))
                .show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
