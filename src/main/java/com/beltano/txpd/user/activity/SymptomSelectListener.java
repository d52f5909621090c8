/*
 * Implements the app's OnViewItemClickListener for SelfDiagnosisSelfDetailActivity with an empty
 * onItemClick, so selections reported through it have no effect.
 */
package com.beltano.txpd.user.activity;

import android.view.View;

import com.beltano.txpd.user.listener.OnViewItemClickListener;

class SymptomSelectListener implements OnViewItemClickListener {
    final SelfDiagnosisSelfDetailActivity activity;

    SymptomSelectListener(SelfDiagnosisSelfDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
