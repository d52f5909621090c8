package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ValidateUtils;

import java.util.Map;

/**
 * Opens the picture of a tapped chat message in PicDetailActivity.
 */
class TextPicItemClickListener implements AdapterView.OnItemClickListener {

    final TextPicChatActivity activity;

    TextPicItemClickListener(TextPicChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of messages indexes: position 1 reads messages[0].
        // Text-only messages carry no "pic" entry; they count as a blank path.
        Object pic = ((Map) activity.messages.get(position - 1)).get("pic");
        String picPath = pic == null ? "" : pic.toString();
        AppLog.debug("点击文件: " + picPath);
        // Blank paths open nothing.
        if (ValidateUtils.isNotBlank(picPath)) {
            Intent intent = new Intent(activity.context, PicDetailActivity.class);
            intent.putExtra("pic", picPath);
            activity.context.startActivity(intent);
        }
    }
}
