/*
 * Handles a tap on a row's voice consultation button. It wraps that row's map in a one-item list,
 * puts the list in ListCache and opens ConsultClassifyActivity with the row's Id as an extra. It
 * reads the owning adapter's package-level items and context fields, so the stored position must
 * be valid in the adapter's current list.
 */
package com.beltano.txpd.user.adapter;

import android.content.Intent;
import android.view.View;

import com.beltano.txpd.user.activity.ConsultClassifyActivity;
import com.beltano.txpd.user.util.ListCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 语音聊天按钮点击监听器。
 */
class VoiceConsultClickListener implements View.OnClickListener {

    /**
     * Adapter whose items and context are read when the button is tapped.
     */
    final ExpertDoctorListAdapter owner;
    /**
     * 点击对象下标。
     */
    final int position;

    /**
     * 自定义构造器。
     *
     * @param owner    适配器对象。
     * @param position 选中对象集合下标。
     */
    VoiceConsultClickListener(ExpertDoctorListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A new one-item list is cached, so the adapter's own list is not shared with ListCache.
        List<Map<String, Object>> itemList = new ArrayList();
        itemList.add(owner.items.get(position));
        ListCache.getInstance().setItems(itemList);
        Intent intent = new Intent(owner.context, ConsultClassifyActivity.class);
        // The Id is passed as text under activity_intent_data_id. A null or missing Id throws
        // NullPointerException.
        intent.putExtra("activity_intent_data_id", itemList.get(0).get("Id").toString());
        owner.context.startActivity(intent);
    }

}
