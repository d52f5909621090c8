/*
 * Copies nine fields of the tapped row in SelfDiagnosticsSymptomActivity's diseaseList into extras
 * and starts DiseaseDetailActivity. Before starting it, the listener stores only the row's ID in
 * UserSession. OfficeDiseaseDetailClickListener, by contrast, also stores Name and DiseaseConnent
 * there.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.session.UserSession;

/**
 * Opens DiseaseDetailActivity for the tapped disease, with the extras named as it reads them
 * (the map keys).
 */
class SymptomResultClickListener implements AdapterView.OnItemClickListener {
    final SelfDiagnosticsSymptomActivity activity;

    SymptomResultClickListener(SelfDiagnosticsSymptomActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row is looked up by the raw position, so the list must not carry header rows that
        // would shift positions.
        Intent intent = new Intent(activity.context,
                DiseaseDetailActivity.class);
        // Each value is read with toString, so all nine keys must map to non-null values in the
        // row.
        intent.putExtra("ID", activity.diseaseList.get(position).get("ID")
                .toString());
        intent.putExtra("Name", activity.diseaseList.get(position).get("Name")
                .toString());
        intent.putExtra("DepartmentId",
                activity.diseaseList.get(position).get("DepartmentId")
                        .toString());
        intent.putExtra("DepartmentName",
                activity.diseaseList.get(position).get("DepartmentName")
                        .toString());
        // The DiseaseConnent key is spelled as in the row.
        intent.putExtra("DiseaseConnent",
                activity.diseaseList.get(position).get("DiseaseConnent")
                        .toString());
        intent.putExtra("DiseaseReason",
                activity.diseaseList.get(position).get("DiseaseReason")
                        .toString());
        intent.putExtra("DiseasePerform",
                activity.diseaseList.get(position).get("DiseasePerform")
                        .toString());
        intent.putExtra("DiseaseType",
                activity.diseaseList.get(position).get("DiseaseType").toString());
        intent.putExtra("DiseaseOther",
                activity.diseaseList.get(position).get("DiseaseOther").toString());
        // As the other disease pickers do: "相关医生" on the detail screen lists this disease's doctors.
        UserSession.setDiseaseId(activity.diseaseList.get(position).get("ID").toString());
        // The disease id is already in UserSession by the time the detail screen is launched.
        activity.startActivity(intent);
    }
}
