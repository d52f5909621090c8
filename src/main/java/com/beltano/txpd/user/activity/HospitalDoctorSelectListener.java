/*
 * Click handler for the choice list built by FetchDepartmentsTask: the tapped row's "Id" becomes
 * the activity's departmentId, and the row's label is shown in departmentView.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

class HospitalDoctorSelectListener implements DialogInterface.OnClickListener {

    final AppointmentHospitalActivity.FetchDepartmentsTask owner;
    final List list;
    final String[] names;

    HospitalDoctorSelectListener(AppointmentHospitalActivity.FetchDepartmentsTask task, List list, String[] names) {
        this.owner = task;
        this.list = list;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes both list and names, so the two must hold the rows in the same order.
        owner.activity.departmentId = ((Map) list.get(which)).get("Id").toString();
        owner.activity.departmentView.setText(names[which]);
    }
}
