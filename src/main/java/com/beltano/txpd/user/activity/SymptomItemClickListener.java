/*
 * Item click listener for SelfDiagnosisSelfDetailActivity whose onItemClick is empty, so taps
 * routed to it do nothing.
 */
package com.beltano.txpd.user.activity;

import android.view.View;
import android.widget.AdapterView;

class SymptomItemClickListener implements AdapterView.OnItemClickListener {
    final SelfDiagnosisSelfDetailActivity activity;

    SymptomItemClickListener(SelfDiagnosisSelfDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
