/*
 * Opens DiseaseDetailActivity for a tapped row of OfficeDiseaseSelectActivity's diseases list. The
 * row's fields go into extras under the same keys the row uses. The row's ID, Name and
 * DiseaseConnent are also stored in UserSession before the screen starts.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltano.txpd.user.session.UserSession;

class OfficeDiseaseDetailClickListener implements AdapterView.OnItemClickListener {
    final OfficeDiseaseSelectActivity activity;

    OfficeDiseaseDetailClickListener(OfficeDiseaseSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(activity.context,
                DiseaseDetailActivity.class);
        // Each value is read with toString, so all nine keys must map to non-null values in the
        // row.
        intent.putExtra("ID", activity.diseases.get(position).get("ID")
                .toString());
        intent.putExtra("Name", activity.diseases.get(position).get("Name")
                .toString());
        intent.putExtra("DiseaseConnent",
                activity.diseases.get(position).get("DiseaseConnent")
                        .toString());
        intent.putExtra("DepartmentId",
                activity.diseases.get(position).get("DepartmentId").toString());
        intent.putExtra("DepartmentName", activity.diseases.get(position)
                .get("DepartmentName").toString());
        intent.putExtra("DiseaseType",
                activity.diseases.get(position).get("DiseaseType").toString());
        intent.putExtra("DiseaseReason",
                activity.diseases.get(position).get("DiseaseReason").toString());
        intent.putExtra("DiseasePerform",
                activity.diseases.get(position).get("DiseasePerform")
                        .toString());
        intent.putExtra("DiseaseOther",
                activity.diseases.get(position).get("DiseaseOther").toString());
        // UserSession is written from the same row as the extras, so the session holds the disease
        // the detail screen shows.
        UserSession.setDiseaseId(activity.diseases.get(position).get("ID")
                .toString());
        UserSession.setDiseaseName(activity.diseases.get(position).get("Name")
                .toString());
        UserSession.setDiseaseContent(activity.diseases.get(position)
                .get("DiseaseConnent").toString());
        activity.startActivity(intent);
    }
}
