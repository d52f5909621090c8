/*
 * Item click listener for SelfDiagnosisConsultListActivity with an empty onItemClick, so list taps
 * routed to it have no effect.
 */
package com.beltano.txpd.user.activity;

import android.view.View;
import android.widget.AdapterView;

class SelfDiagnosisNoopItemClickListener implements AdapterView.OnItemClickListener {
    final SelfDiagnosisConsultListActivity activity;

    SelfDiagnosisNoopItemClickListener(SelfDiagnosisConsultListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
