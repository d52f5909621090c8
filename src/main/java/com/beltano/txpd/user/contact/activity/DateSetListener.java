/*
 * Copies the date chosen in a DatePickerDialog into the activity's year, month and day fields.
 * updateDate runs only after all three are written, so it sees a consistent date.
 */
package com.beltano.txpd.user.contact.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final UserProfileEditItemActivity activity;

    DateSetListener(UserProfileEditItemActivity usereditinfoactivity) {
        activity = usereditinfoactivity;
    }

    @Override
    public void onDateSet(DatePicker datepicker, int i, int j, int k) {
        activity.year = i;
        // DatePicker months are zero-based, so January arrives as 0 and is stored as 0.
        activity.month = j;
        activity.day = k;
        activity.updateDate();
    }
}
