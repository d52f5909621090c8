/*
 * Fills the appointment screen's date field when the user picks a date, and stores the same date
 * in the activity's start calendar.
 */
package com.beltano.txpd.user.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class AppointmentDateSetListener implements DatePickerDialog.OnDateSetListener {

    final AppointmentDetailActivity activity;

    AppointmentDateSetListener(AppointmentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so one is added for display: monthOfYear 2 with day 5
        // shows as month 3, day 5.
        activity.chooseDateText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        // startCalendar keeps the zero-based month and leaves its time-of-day fields as they were.
        activity.startCalendar.set(year, monthOfYear, dayOfMonth);
    }
}
