/*
 * Opens DoctorListActivity from SelfDiagnosisConsultListActivity on a click and passes a fixed
 * text extra.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;

class DoctorListClickListener implements View.OnClickListener {
    final SelfDiagnosisConsultListActivity activity;

    DoctorListClickListener(SelfDiagnosisConsultListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The extra is the same fixed text on every click, and nothing from the clicked view is
        // used.
        intent.putExtra("activity_intent_data_id", "疾病对应的医生列表");
        intent.setClass(activity.context, DoctorListActivity.class);
        activity.startActivity(intent);
    }
}
