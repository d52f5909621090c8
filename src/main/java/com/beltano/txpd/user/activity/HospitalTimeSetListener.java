/*
 * Shows the picked time on the hospital appointment screen and stores it in timeCalendar, on the
 * day held by the activity's year, month and day fields.
 */
package com.beltano.txpd.user.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class HospitalTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final AppointmentHospitalActivity activity;

    HospitalTimeSetListener(AppointmentHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Hour and minute are joined as given: hour 9, minute 5 shows as 9:5.
        activity.timeView.setText(hourOfDay + ":" + minute);
        activity.timeCalendar.set(activity.year, activity.month, activity.day, hourOfDay, minute);
    }
}
