/*
 * Handles taps on a doctor row's video button. It stores that row's map alone in the shared
 * ListCache singleton and then starts ConsultClassifyActivity with the row's Id, just as the voice
 * button does. The position is fixed when the listener is created, while owner.items is read at
 * click time.
 */
package com.beltano.txpd.user.adapter;

import android.content.Intent;
import android.view.View;

import com.beltano.txpd.user.activity.ConsultClassifyActivity;
import com.beltano.txpd.user.util.ListCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VideoChatClickListener implements View.OnClickListener {

    final DoctorListAdapter owner;
    final int position;

    VideoChatClickListener(DoctorListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        List<Map<String, Object>> cache = new ArrayList<Map<String, Object>>();
        cache.add(owner.items.get(position));
        ListCache.getInstance().setItems(cache);
        Intent intent = new Intent(owner.context, ConsultClassifyActivity.class);
        // The row must hold a non-null Id.
        intent.putExtra("activity_intent_data_id", cache.get(0).get("Id").toString());
        owner.context.startActivity(intent);
    }
    
}
