/*
 * Shows the time chosen in the offline appointment's time picker as text and stores it in the
 * screen's time calendar.
 */
package com.beltano.txpd.user.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Writes the picked time to timeText and timeCalendar.
 */
class OfflineTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final AppointmentOfflineActivity activity;

    OfflineTimeSetListener(AppointmentOfflineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // No zero padding: 9 hours and 5 minutes show as "9:5".
        activity.timeText.setText(hourOfDay + ":" + minute);
        // The date part comes from the screen's year, month and day fields as they stand when the
        // time is picked, not from dateCalendar.
        activity.timeCalendar.set(activity.year, activity.month, activity.day, hourOfDay, minute);
    }
}
