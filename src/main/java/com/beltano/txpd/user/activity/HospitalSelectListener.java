/*
 * Click handler for the hospital list built by FetchHospitalsTask: the tapped row's "Id" becomes
 * the activity's hospitalId, and the row's label is shown in hospitalView.
 */
package com.beltano.txpd.user.activity;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

class HospitalSelectListener implements DialogInterface.OnClickListener {

    final AppointmentHospitalActivity.FetchHospitalsTask owner;
    final List list;
    final String[] names;

    HospitalSelectListener(AppointmentHospitalActivity.FetchHospitalsTask task, List list, String[] names) {
        this.owner = task;
        this.list = list;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes both list and names, so they must line up row for row.
        owner.activity.hospitalId = ((Map) list.get(which)).get("Id").toString();
        owner.activity.hospitalView.setText(names[which]);
    }
}
