/*
 * Shows the picked date on the hospital appointment screen as year-month-day and stores it in
 * dateCalendar.
 */
package com.beltano.txpd.user.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class HospitalDateSetListener implements DatePickerDialog.OnDateSetListener {

    final AppointmentHospitalActivity activity;

    HospitalDateSetListener(AppointmentHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker month is zero-based: monthOfYear 0 is shown as 1, while dateCalendar keeps
        // the zero-based value.
        activity.dateView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        activity.dateCalendar.set(year, monthOfYear, dayOfMonth);
    }
}
