/*
 * Shows the date chosen in the offline appointment's date picker as text and stores it in the
 * screen's calendar. The screen's dateText and dateCalendar are updated together on each pick.
 */
package com.beltano.txpd.user.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Writes the picked date to dateText and dateCalendar.
 */
class OfflineDateSetListener implements DatePickerDialog.OnDateSetListener {

    final AppointmentOfflineActivity activity;

    OfflineDateSetListener(AppointmentOfflineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so one is added for display, with no zero padding: March 5
        // arrives as 2 and 5 and shows as year-3-5.
        activity.dateText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        // Calendar.set takes the zero-based month as it is, so the raw picker value goes in
        // unchanged.
        activity.dateCalendar.set(year, monthOfYear, dayOfMonth);
    }
}
