package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens SelfDiagnosticsResultActivity for the tapped disease, using lowercase extra names that
 * differ from the map keys.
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
        Intent intent = new Intent(activity.context,
                SelfDiagnosticsResultActivity.class);
        // Position indexes diseaseList directly. Each key read needs a non-null value, since
        // toString on null throws.
        intent.putExtra("id", activity.diseaseList.get(position).get("ID")
                .toString());
        intent.putExtra("name", activity.diseaseList.get(position).get("Name")
                .toString());
        intent.putExtra("department_id",
                activity.diseaseList.get(position).get("DepartmentId")
                        .toString());
        intent.putExtra("department_name",
                activity.diseaseList.get(position).get("DepartmentName")
                        .toString());
        // The describe extra comes from the DiseaseConnent key, spelled as in the row.
        intent.putExtra("describe",
                activity.diseaseList.get(position).get("DiseaseConnent")
                        .toString());
        intent.putExtra("reason",
                activity.diseaseList.get(position).get("DiseaseReason")
                        .toString());
        intent.putExtra("perform",
                activity.diseaseList.get(position).get("DiseasePerform")
                        .toString());
        activity.startActivity(intent);
    }
}
