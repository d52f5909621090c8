/*
 * Click listener that finishes SelfDiagnosisConsultListActivity, closing that screen.
 */
package com.beltano.txpd.user.activity;

import android.view.View;

class SelfDiagnosisBackClickListener implements View.OnClickListener {
    final SelfDiagnosisConsultListActivity activity;

    SelfDiagnosisBackClickListener(SelfDiagnosisConsultListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
