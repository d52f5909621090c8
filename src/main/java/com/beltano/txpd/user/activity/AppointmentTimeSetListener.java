/*
 * Fills the appointment screen's time field when a time is picked, and writes that time into the
 * activity's end calendar.
 */
package com.beltano.txpd.user.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class AppointmentTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final AppointmentDetailActivity activity;

    AppointmentTimeSetListener(AppointmentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Minutes are zero-padded: hour 9, minute 5 shows as 9:05.
        activity.chooseTimeText.setText(hourOfDay + ":" + (minute < 10 ? "0" : "") + minute);
        // The date part comes from activity.year, month and day rather than from startCalendar, so
        // endCalendar takes whatever day those fields hold when this runs.
        activity.endCalendar.set(activity.year, activity.month, activity.day, hourOfDay, minute);
    }
}
