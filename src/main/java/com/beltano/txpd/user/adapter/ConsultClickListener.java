/*
 * Click handler for one adapter row: it wraps the row's map in a new one-element list, publishes
 * that list through the ListCache singleton, and then opens ConsultClassifyActivity with the row's
 * "Id" value passed as a string extra.
 */
package com.beltano.txpd.user.adapter;

import android.content.Intent;
import android.view.View;

import com.beltano.txpd.user.activity.ConsultClassifyActivity;
import com.beltano.txpd.user.util.ListCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ConsultClickListener implements View.OnClickListener {
    int position;
    ExpertDoctorListAdapter host;
    ConsultClickListener(ExpertDoctorListAdapter host, int position){
        this.host=host;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // The position is read against host.items at click time, so a list that has shrunk since
        // binding throws here.
        items.add(host.items.get(position));
        ListCache.getInstance().setItems(items);
        Intent intent=new Intent(host.context, ConsultClassifyActivity.class);
        intent.putExtra("activity_intent_data_id",items.get(0).get("Id").toString());
        host.context.startActivity(intent);
    }
}
