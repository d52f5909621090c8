/*
 * Handles a tap in SelfDiagnosisSelectActivity's disease list. It stores the row's ID and Name in
 * UserSession, then starts a detail screen with the row's name, type and content as extras. The
 * activity's dataId picks the screen: SelfDiagnosisSelfDetailActivity for 30 and
 * SelfDiagnosisDiseaseDetailActivity for 31.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.session.UserSession;

class DiseaseItemClickListener implements AdapterView.OnItemClickListener {
    final SelfDiagnosisSelectActivity activity;

    DiseaseItemClickListener(SelfDiagnosisSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The list has no header, so the row position indexes diseaseList directly.
        String s=activity.diseaseList.get(position).get("ID").toString();
        String n=activity.diseaseList.get(position).get("Name").toString();
        UserSession.setDiseaseName(n);
        UserSession.setDiseaseId(s);
        Intent intent = new Intent();
        // The disease detail screen shows the row's name, type and description.
        intent.putExtra("Name", n);
        intent.putExtra("DiseaseType", activity.diseaseList.get(position).get("DiseaseType").toString());
        intent.putExtra("DiseaseConnent", activity.diseaseList.get(position).get("DiseaseConnent").toString());
        // Only 30 and 31 set a target class; for any other dataId the intent carries just the
        // extras.
        if (activity.dataId == 30) {
            intent.setClass(activity.context,
                    SelfDiagnosisSelfDetailActivity.class);
        } else if (activity.dataId == 31) {
            intent.setClass(activity.context,
                    SelfDiagnosisDiseaseDetailActivity.class);
        }
        activity.startActivity(intent);
    }
}
