/*
 * Opens DiseaseDetailActivity for a tapped disease row. Nine fields of the row map are copied into
 * intent extras, and the row's ID, Name and DiseaseConnent are also written into UserSession
 * before the activity starts.
 */
package com.beltano.txpd.user.activity;

import android.content.Intent;
import android.view.View;

import com.beltano.txpd.user.listener.OnViewItemClickListener;
import com.beltano.txpd.user.session.UserSession;

class MedicalOfficeDiseaseClickListener implements OnViewItemClickListener {

    final MedicalOfficeActivity activity;

    MedicalOfficeDiseaseClickListener(MedicalOfficeActivity medicalOfficeActivity) {
        activity = medicalOfficeActivity;
    }

    @Override
    public void onItemClick(View view, int position) {

        // No login or empty-list check is made here, and position indexes diseaseList directly
        // with no offset. Each key read below must be present with a non-null value, because
        // toString is called on it.
        Intent intent = new Intent(activity.context, DiseaseDetailActivity.class);
        intent.putExtra("ID", activity.diseaseList.get(position).get("ID").toString());
        intent.putExtra("Name", activity.diseaseList.get(position).get("Name").toString());
        intent.putExtra("DiseaseConnent", activity.diseaseList.get(position).get("DiseaseConnent").toString());
        intent.putExtra("DepartmentId", activity.diseaseList.get(position).get("DepartmentId").toString());
        intent.putExtra("DepartmentName", activity.diseaseList.get(position).get("DepartmentName").toString());
        intent.putExtra("DiseaseType", activity.diseaseList.get(position).get("DiseaseType").toString());
        intent.putExtra("DiseaseReason", activity.diseaseList.get(position).get("DiseaseReason").toString());
        intent.putExtra("DiseasePerform", activity.diseaseList.get(position).get("DiseasePerform").toString());
        intent.putExtra("DiseaseOther", activity.diseaseList.get(position).get("DiseaseOther").toString());
        //存session
        UserSession.setDiseaseId(activity.diseaseList.get(position).get("ID").toString());
        UserSession.setDiseaseName(activity.diseaseList.get(position).get("Name").toString());
        UserSession.setDiseaseContent(activity.diseaseList.get(position).get("DiseaseConnent").toString());
        activity.startActivity(intent);
    }
}
