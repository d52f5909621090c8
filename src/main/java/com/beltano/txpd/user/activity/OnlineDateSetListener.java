/*
 * Shows the date chosen in the online appointment's date picker as text and stores it in the
 * screen's calendar. The screen's dateText and dateCalendar are updated together on each pick.
 */
package com.beltano.txpd.user.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Writes the picked date to dateText and dateCalendar.
 */
class OnlineDateSetListener implements DatePickerDialog.OnDateSetListener {

    final AppointmentOnlineActivity activity;

    OnlineDateSetListener(AppointmentOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so one is added for display, without padding: March 5 arrives
        // as 2 and 5 and shows as year-3-5.
        activity.dateText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        // Calendar.set takes the zero-based month directly, so no adjustment is made here.
        activity.dateCalendar.set(year, monthOfYear, dayOfMonth);
    }
}
